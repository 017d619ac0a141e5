// Stand-in of the app's server: product groups, lists with sort and filter, detail, investors, purchase, holdings.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class ProductApi {
	static final int[] CYCLES = {7, 30, 90, 180, 365};

	private ProductApi() {
	}

	static void register(StubServer s) {
		s.api("/product/listByCycle.go", ProductApi::groups);
		s.api("/product/list.go", ProductApi::list);
		s.api("/product/viewDetail.go", ProductApi::detail);
		s.api("/product/queryConsumerInfo.go", ProductApi::investors);
		s.api("/product/couponPayList.go", ProductApi::couponPayList);
		s.api("/bank/addmoneyPurchase.go", ProductApi::purchase);
		s.api("/product/query.go", ProductApi::query);
		s.api("/product/purchaseDetail.go", ProductApi::purchaseDetail);
	}

	/** A product row's attributes as ProductsRequest, RegisterRequest and CouponProductRequest read them. */
	static Object[] attrs(State st, State.Product p, State.User u, int rn) {
		long now = st.now();
		LocalDate today = st.today();
		String limit = "";
		if (p.perUser > 0) {
			long left = p.perUser;
			if (u != null)
				for (State.Holding h : st.holdingsOf(u))
					if (h.product == p)
						left -= h.amount.longValue();
			limit = String.valueOf(Math.max(0, left));
		}
		boolean timed = p.type == 5;
		return new Object[] {"pdid", p.id, "pdname", p.name, "bkname", State.bank(p.bank)[1], "bklogo", st.bankLogo(p.bank),
				"pdcode", p.code, "currency", "CNY", "rate", State.money(p.rate), "cycle", p.cycle, "ilevel",
				p.cycle > 180 ? "2" : "1", "lowestamount", p.min, "field", p.field, "incometype", p.incomeType,
				"incomesdate", today.toString(), "incomeedate", today.plusDays(p.cycle).toString(), "recommend",
				p.recommend ? "1" : "0", "recommenddesc", p.recommendDesc, "salestate", p.saleState(now), "cashstate", "0",
				"buynum", p.buyers, "rn", rn, "increaseamount", p.step, "creaseAmount", p.step, "deadline",
				State.fmt(p.deadline), "url", "/page/product/" + p.id + ".html", "subsidy",
				p.subsidy.signum() > 0 ? "1" : "0", "subsidyrate", p.subsidy.signum() > 0 ? State.money(p.subsidy) : "",
				"iremainmoney", p.remaining(), "csalebdate", timed ? State.fmtGmt8(p.saleStart) : null, "csaleedate",
				timed ? State.fmtGmt8(p.saleEnd) : null, "ibuynums", p.buyers, "currentbuymoney", p.sold, "ilimitmoney",
				limit, "ilimittotalmoney", p.total, "upperamount", p.upper > 0 ? String.valueOf(p.upper) : "",
				"ibuynum", p.buyers, "itotalmoney", p.total, "criskcontrol", st.base + "/page/risk/" + p.id + ".html",
				"clegalagreement", st.base + "/page/agreement/" + p.id + ".html", "pdtype", String.valueOf(p.type),
				"ratescope", st.rateScope != null ? st.rateScope
						: p.subsidy.signum() > 0 ? State.money(p.rate.subtract(p.subsidy)) + "~" + State.money(p.rate) : State.money(p.rate)};
	}

	static State.Product product(Req r) {
		State.Product p = r.st.product(r.need("productId", "缺少产品编号"));
		if (p == null)
			throw new Fail("-1", "产品不存在");
		return p;
	}

	static String groupName(int cycle) {
		return cycle == 7 ? "新手专享" : cycle + "天理财";
	}

	/** listByCycle.go: one row per cycle group (ProductGroupRequest); its cycle is what list.go takes as cycle. */
	static Xml groups(Req r) {
		long now = r.st.now();
		Xml x = Xml.ok().rows(1, CYCLES.length, CYCLES.length);
		for (int cycle : CYCLES) {
			State.Product best = null;
			for (State.Product p : r.st.products)
				if (p.cycle == cycle && "1".equals(p.saleState(now))
						&& (best == null || (p.type == 1 && (best.type != 1 || p.rate.compareTo(best.rate) > 0))))
					best = p;
			if (best == null)
				for (State.Product p : r.st.products)
					if (p.cycle == cycle && best == null)
						best = p;
			if (best != null)
				x.el("row", "cycle", cycle, "groupname", groupName(cycle), "rate", State.money(best.rate), "pdid", best.id,
						"pdname", best.name, "cycledays", cycle, "lowestamount", best.min);
		}
		return x;
	}

	/** "a-b" ranges and plain values, comma-joined when several are chosen; empty matches all. */
	static boolean matches(List<String> filters, double value) {
		for (String f : filters) {
			if (f.trim().isEmpty())
				continue;
			boolean any = false;
			for (String one : f.split(",")) {
				String[] range = one.trim().split("-");
				try {
					double low = Double.parseDouble(range[0]), high = range.length > 1 ? Double.parseDouble(range[1]) : low;
					any |= value >= low && value <= high;
				} catch (NumberFormatException e) {
					// a value that is no number matches nothing
				}
			}
			if (!any)
				return false;
		}
		return true;
	}

	static boolean matchesText(String filter, String value) {
		return filter == null || filter.trim().isEmpty() || Arrays.asList(filter.split(",")).contains(value);
	}

	/** list.go: pn, ps, fsort (num|rate|cycle|date), dsort, flag=1 or cycle (group key), filters rate, cycle, lowestAmount, incomeType, bankcode. */
	static Xml list(Req r) {
		State st = r.st;
		long now = st.now();
		List<State.Product> list = new ArrayList<State.Product>();
		for (State.Product p : st.products)
			if (matches(r.all("cycle"), p.cycle) && matches(r.all("lowestAmount"), p.min)
					&& matches(r.all("rate"), p.rate.doubleValue() - 0.0001) && matchesText(r.get("incomeType"), p.incomeType)
					&& matchesText(r.get("bankcode"), p.bank))
				list.add(p);
		Comparator<State.Product> order;
		switch (r.get("fsort", "")) {
			case "num": order = Comparator.comparingInt(p -> p.buyers); break;
			case "rate": order = Comparator.comparing(p -> p.rate); break;
			case "cycle": order = Comparator.comparingInt(p -> p.cycle); break;
			case "date": order = Comparator.comparingLong(p -> p.created); break;
			default: order = null;
		}
		if (order != null && "descending".equals(r.get("dsort")))
			order = order.reversed();
		Comparator<State.Product> open = Comparator.comparingInt(p -> "1".equals(p.saleState(now)) || "0".equals(p.saleState(now)) ? 0 : 1);
		list.sort(order == null ? open : open.thenComparing(order));
		int pn = r.pn(), ps = r.ps(15);
		State.User u = r.optUser();
		Xml x = Xml.ok().rows(pn, ps, list.size());
		int rn = (pn - 1) * ps;
		for (State.Product p : StubServer.page(list, pn, ps))
			x.el("row", attrs(st, p, u, ++rn));
		x.close();
		x.open("filter");
		String[][] rates = {{"0-6", "6%以下"}, {"6-8", "6%-8%"}, {"8-100", "8%以上"}};
		for (String[] o : rates)
			x.el("rate", "key", o[0], "value", o[1]);
		String[][] cycles = {{"0-30", "30天以内"}, {"31-90", "1-3个月"}, {"91-180", "3-6个月"}, {"181-9999", "6个月以上"}};
		for (String[] o : cycles)
			x.el("cycle", "key", o[0], "value", o[1]);
		String[][] mins = {{"0-100", "100元及以下"}, {"101-1000", "101-1000元"}, {"1001-100000000", "1000元以上"}};
		for (String[] o : mins)
			x.el("lowestAmount", "key", o[0], "value", o[1]);
		x.el("incomeType", "key", "1", "value", "到期还本付息");
		x.el("incomeType", "key", "2", "value", "按月付息");
		for (String[] b : State.BANKS)
			x.el("bank", "key", b[0], "value", b[1]);
		return x;
	}

	/** viewDetail.go: productId (itype is the product type and changes nothing). */
	static Xml detail(Req r) {
		return Xml.ok().el("row", attrs(r.st, product(r), r.optUser(), 1));
	}

	/** queryConsumerInfo.go (qname consumerinfo): the product's buyers from the holdings, newest first. */
	static Xml investors(Req r) {
		State.Product p = product(r);
		List<State.Holding> list = new ArrayList<State.Holding>();
		for (State.Holding h : r.st.holdings)
			if (h.product == p)
				list.add(0, h);
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().rows(pn, ps, list.size());
		for (State.Holding h : StubServer.page(list, pn, ps))
			x.el("row", "mobile", State.mask(h.user.phone), "ibamount", State.money(h.amount), "cbuydate", State.fmt(h.buyTime));
		return x;
	}

	/** couponPayList.go: productId, productType; the user's coupons for this product (state 1 usable, 0 not yet) and the cash balance. */
	static Xml couponPayList(Req r) {
		State.User u = r.user();
		State.Product p = product(r);
		long now = r.st.now();
		Xml x = Xml.ok();
		for (State.Coupon c : r.st.couponsOf(u))
			if (c.state != 2 && !c.expired(now) && p.cycle >= c.minCycle)
				CouponApi.payRow(x, c, c.usable(now) ? "1" : "0");
		x.el("cash", "balance", State.money(u.balance));
		return x;
	}

	static State.Coupon findCoupon(State st, State.User u, String id) {
		State.Coupon found = null;
		for (State.Coupon c : st.couponsOf(u))
			if (String.valueOf(c.id).equals(id) || c.couponId.equals(id))
				if (found == null || (c.usable(st.now()) && !found.usable(st.now())))
					found = c;
		return found;
	}

	/**
	 * addmoneyPurchase.go: payType (2 balance first, 1 card first), bankId, productId, buyAmount, buyType (1 none, 2
	 * coupon only, 3 coupon and cash), couponId, couponMoney. Answers the buyId in a result element.
	 */
	static Xml purchase(Req r) {
		State st = r.st;
		State.User u = r.user();
		State.Product p = product(r);
		long now = st.now();
		switch (p.saleState(now)) {
			case "2": throw new Fail("-2", "产品已售罄");
			case "3": throw new Fail("-1", p.type == 5 ? "抢购已结束" : "产品已截止购买");
			case "0": throw new Fail("-1", "抢购尚未开始");
			default: break;
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.need("buyAmount", "请输入投资金额").replace(",", "")).setScale(2);
		} catch (ArithmeticException | NumberFormatException e) {
			throw new Fail("-1", "投资金额格式不正确");
		}
		BigDecimal min = BigDecimal.valueOf(p.min), step = BigDecimal.valueOf(p.step);
		if (amount.compareTo(min) < 0 || amount.subtract(min).remainder(step).signum() != 0)
			throw new Fail("-1", p.min + "元起投，每" + p.step + "元累加");
		if (amount.compareTo(BigDecimal.valueOf(p.remaining())) > 0)
			throw new Fail("-1", "产品剩余可购买" + p.remaining() + "元");
		if (p.upper > 0 && amount.compareTo(BigDecimal.valueOf(p.upper)) > 0)
			throw new Fail("-1", "单笔限额" + p.upper + "元");
		boolean first = true, firstOfProduct = true;
		long bought = 0;
		for (State.Holding h : st.holdingsOf(u)) {
			first = false;
			if (h.product == p) {
				firstOfProduct = false;
				bought += h.amount.longValue();
			}
		}
		if (p.perUser > 0 && bought + amount.longValue() > p.perUser)
			throw new Fail("-1", "每人限购" + p.perUser + "元，您还可购买" + (p.perUser - bought) + "元");
		int buyType = r.num("buyType", 1);
		State.Coupon coupon = null;
		if (buyType == 2 || buyType == 3) {
			coupon = findCoupon(st, u, r.get("couponId", ""));
			if (coupon == null)
				throw new Fail("-1", "礼券不存在");
			if (coupon.state == 2)
				throw new Fail("-1", "该礼券已使用");
			if (coupon.expired(now))
				throw new Fail("-1", "该礼券已过期");
			if (coupon.state == 0)
				throw new Fail("-1", "该礼券尚未激活");
			if (p.cycle < coupon.minCycle)
				throw new Fail("-1", "该礼券不适用于此产品");
			if (amount.compareTo(coupon.minMoney) < 0)
				throw new Fail("-1", "投资满" + State.money(coupon.minMoney) + "元才可使用该礼券");
			if (buyType == 2 && amount.compareTo(coupon.money) != 0)
				throw new Fail("-1", "单独使用的礼券金额不正确");
			if (buyType == 3 && !coupon.mixable)
				throw new Fail("-1", "该礼券不能与现金混合使用");
		}
		BigDecimal need = coupon == null ? amount : amount.subtract(coupon.money).max(State.ZERO);
		BigDecimal fromCard;
		if (u.card == null || (!"1".equals(r.get("payType")) && u.balance.compareTo(need) >= 0))
			fromCard = need.subtract(u.balance).max(State.ZERO);
		else
			fromCard = "1".equals(r.get("payType")) ? need : need.subtract(u.balance);
		if (fromCard.signum() > 0) {
			if (u.card == null)
				throw new Fail("-1", "可用余额不足，请先充值");
			BankApi.charge(st, u, fromCard, "银行卡支付");
		}
		u.balance = u.balance.subtract(need);
		State.Holding h = new State.Holding(st.nextId(), u, p, amount, need, coupon, coupon == null ? 1 : buyType, now, st.today());
		st.holdings.add(h);
		p.sold += amount.longValue();
		if (firstOfProduct)
			p.buyers++;
		st.record(u, 100, true, need, "购买" + p.name, p.name + "|" + h.id, now);
		if (coupon != null) {
			coupon.state = 2;
			coupon.buyId = String.valueOf(h.id);
		}
		if (first)
			for (State.Coupon c : st.coupons)
				if (c.invitee == u && c.state == 0) {
					c.state = 1;
					st.message(c.user, "礼券已激活", "好友" + State.mask(u.phone) + "已完成首次投资，" + State.money(c.money) + "元礼券已激活",
							"", "", "", "", "com.jalrovex.finance.LIQUAN_EXPIRE", now);
				}
		st.message(u, "购买成功", "您已成功购买" + p.name + State.money(amount) + "元", "", p.id, String.valueOf(p.type),
				String.valueOf(h.id), "com.jalrovex.finance.ACTION_NOTIFICATION", now);
		return new Xml("1", "购买成功").el("result", "buyId", h.id);
	}

	/** product/query.go: qname charge (investment records), newCashOnInvest (holding), newIncomeRecord (settled). */
	static Xml query(Req r) {
		State st = r.st;
		State.User u = r.user();
		String qname = r.get("qname", "charge");
		List<State.Holding> list = new ArrayList<State.Holding>();
		for (State.Holding h : st.holdingsOf(u))
			if ("charge".equals(qname) || ("newIncomeRecord".equals(qname) == (h.state == 2)))
				list.add(0, h);
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok();
		LocalDate yesterday = st.today().minusDays(1);
		if (!"charge".equals(qname)) {
			// c is demand (current), f is term (fixed): yesterday's earnings and the totals, each with their sum
			BigDecimal demand = State.sum(u.demandIncome), term = State.sum(u.termIncome);
			x.el("userIncome", "yesterdayincome", State.money(IncomeApi.yesterdayTotal(st, u)), "ycincome",
					State.money(State.amountOn(u.demandIncome, yesterday)), "yfincome", State.money(State.amountOn(u.termIncome, yesterday)),
					"totalincome", State.money(demand.add(term)), "tci",
					State.money(demand), "tfi", State.money(term), "ibalance", State.money(u.balance), "ioninvest",
					State.money(st.onInvest(u)));
		}
		x.rows(pn, ps, list.size());
		int rn = (pn - 1) * ps;
		for (State.Holding h : StubServer.page(list, pn, ps)) {
			State.Product p = h.product;
			rn++;
			if ("charge".equals(qname))
				x.el("row", "pdname", p.name, "bkname", State.bank(p.bank)[1], "bklogo", st.bankLogo(p.bank), "ibamount",
						State.money(h.amount), "state", h.state == 2 ? "1" : "0", "gain", State.money(h.gain()), "obtain",
						State.money(h.state == 2 ? h.amount.add(h.earned) : State.ZERO), "pdid", p.id, "rn", rn, "buyid", h.id,
						"ibtype", h.buyType, "icancel", "0", "url", "/page/product/" + p.id + ".html", "subsidy",
						p.subsidy.signum() > 0 ? "1" : "0", "subsidyrate", p.subsidy.signum() > 0 ? State.money(p.subsidy) : "");
			else
				x.el("row", "rec", rn, "pdid", p.id, "pdname", p.name, "cycle",
						st.holdingCycle != null ? st.holdingCycle : p.cycle, "buydate", State.fmt(h.buyTime),
						"ibamount", State.money(h.amount), "ibtype", h.buyType, "state", h.state, "currentobtain",
						State.money(h.earned), "yesterdayincome", State.money(State.amountOn(h.daily, yesterday)), "incomeedate",
						st.holdingEnd != null ? st.holdingEnd : h.end.toString(), "ibuyid", h.id, "gain", State.money(h.gain()),
						"income", State.money(h.earned), "gainibamount", State.money(h.amount.add(h.gain())), "hasobtain",
						h.state == 2 ? "1" : "0");
		}
		return x;
	}

	/** purchaseDetail.go: buyId; the holding's row, its progress (jindu, node) and its daily earnings. */
	static Xml purchaseDetail(Req r) {
		State st = r.st;
		State.User u = r.user();
		State.Holding h = st.holding(r.need("buyId", "缺少投资编号"));
		if (h == null || h.user != u)
			throw new Fail("-1", "投资记录不存在");
		State.Product p = h.product;
		Xml x = Xml.ok();
		x.el("row", "pdid", p.id, "pdname", p.name, "bkname", State.bank(p.bank)[1], "bklogo", st.bankLogo(p.bank),
				"pdcode", p.code, "currency", "CNY", "rate", State.money(p.rate), "cycle", p.cycle, "ilevel",
				p.cycle > 180 ? "2" : "1", "lowestamount", p.min, "field", p.field, "incometype", p.incomeType,
				"incomesdate", h.start.toString(), "incomeedate", h.end.toString(), "recommend", p.recommend ? "1" : "0",
				"recommenddesc", p.recommendDesc, "state", h.state, "icancel", "0", "cashstate", h.state == 2 ? "1" : "0",
				"ibamount", State.money(h.amount), "rn", 1, "gain", State.money(h.gain()), "obtain",
				State.money(h.state == 2 ? h.amount.add(h.earned) : State.ZERO), "increaseamount", p.step, "gainrate",
				State.money(p.rate), "url", "/page/product/" + p.id + ".html", "subsidy", p.subsidy.signum() > 0 ? "1" : "0",
				"subsidyrate", p.subsidy.signum() > 0 ? State.money(p.subsidy) : "", "ibtype", h.buyType, "currentobtain",
				State.money(h.earned), "icouponamount", State.money(h.couponMoney), "amount", State.money(h.paid), "hasobtain",
				h.state == 2 ? "1" : "0");
		x.el("jindu", "pos", h.state == 2 ? 4 : h.state == 1 ? 2 : 1);
		long start = State.startOf(h.start), end = State.startOf(h.end);
		x.el("node", "name", "购买", "date", State.fmt(h.buyTime), "desc", "购买成功");
		x.el("node", "name", "起息", "date", State.fmt(start), "desc", "");
		x.el("node", "name", "到期", "date", State.fmt(end), "desc", "");
		x.el("node", "name", "到账", "date", State.fmt(h.state == 2 ? State.startOf(h.settled) + 6000 : end), "desc", "");
		for (java.util.Map.Entry<LocalDate, BigDecimal> e : h.daily.entrySet())
			x.el("daily", "dt", e.getKey().toString(), "yield", State.money(e.getValue()));
		return x;
	}
}
