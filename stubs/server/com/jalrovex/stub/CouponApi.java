// Stand-in of the app's server: the user's coupons by tab, the products a coupon is good for, and invites.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class CouponApi {
	private CouponApi() {
	}

	static void register(StubServer s) {
		s.api("/coupon/queryMyCoupon.go", CouponApi::myCoupons);
		s.api("/coupon/couponProduct.go", CouponApi::couponProducts);
		s.api("/coupon/myInvitCoupon.go", CouponApi::invites);
	}

	/** A coupon row as RegisterRequest and CouponRequest read it; state "1" usable now, "0" not yet. */
	static void payRow(Xml x, State.Coupon c, String state) {
		x.el("row", "ccouponid", c.couponId, "ccouponname", c.name, "cmemo", c.desc, "cproductid", "", "cproducttype",
				c.minCycle > 0 ? "1" : "", "cucouponid", c.id, "iminmoney", State.money(c.minMoney), "imoney",
				State.money(c.money), "ivsmoneystate", c.mixable ? "1" : "0", "state", state);
	}

	static String stateName(State.Coupon c, long now) {
		if (c.state == 2)
			return "已用完";
		if (c.expired(now))
			return "已过期";
		return c.state == 0 ? "待激活" : "可使用";
	}

	/** queryMyCoupon.go: qname normalUse, notActivity or cantUse (used or expired), pn, ps. */
	static Xml myCoupons(Req r) {
		State.User u = r.user();
		long now = r.st.now();
		String qname = r.get("qname", "normalUse");
		List<State.Coupon> list = new ArrayList<State.Coupon>();
		for (State.Coupon c : r.st.couponsOf(u)) {
			boolean dead = c.state == 2 || c.expired(now);
			if (("normalUse".equals(qname) && !dead && c.state == 1) || ("notActivity".equals(qname) && !dead && c.state == 0)
					|| ("cantUse".equals(qname) && dead))
				list.add(0, c);
		}
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().rows(pn, ps, list.size());
		for (State.Coupon c : StubServer.page(list, pn, ps))
			x.el("row", "cucouponid", c.id, "ccouponid", c.couponId, "imoney", State.money(c.money), "cadddate",
					State.fmt(c.addTime), "csendpeop", c.sender, "igettype", c.getType, "istate",
					c.expired(now) ? 3 : c.state, "cdeaddate", State.fmt(c.deadTime), "cdesc", c.desc, "ccouponname",
					c.name, "cmemo", "投资满" + State.money(c.minMoney) + "元可用", "statename", stateName(c, now),
					"icoupontype", "1", "cbuyid", c.buyId);
		return x;
	}

	/** couponProduct.go: cucouponId, pn, ps; the products on sale that the coupon can be used on. */
	static Xml couponProducts(Req r) {
		State st = r.st;
		State.User u = r.user();
		State.Coupon coupon = null;
		for (State.Coupon c : st.couponsOf(u))
			if (String.valueOf(c.id).equals(r.get("cucouponId")))
				coupon = c;
		if (coupon == null)
			throw new Fail("-1", "礼券不存在");
		long now = st.now();
		List<State.Product> list = new ArrayList<State.Product>();
		for (State.Product p : st.products)
			if (p.cycle >= coupon.minCycle && "1".equals(p.saleState(now))
					&& BigDecimal.valueOf(p.remaining()).compareTo(coupon.minMoney) >= 0)
				list.add(p);
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().rows(pn, ps, list.size());
		int rn = (pn - 1) * ps;
		for (State.Product p : StubServer.page(list, pn, ps))
			x.el("row", ProductApi.attrs(st, p, u, ++rn));
		return x;
	}

	/**
	 * myInvitCoupon.go: pn (ps 10). yqm element: the user's invite code and the reward money the invites earned;
	 * rows: the users who signed up with the code.
	 */
	static Xml invites(Req r) {
		State st = r.st;
		State.User u = r.user();
		BigDecimal reward = BigDecimal.ZERO.setScale(2);
		List<State.User> invited = new ArrayList<State.User>();
		for (State.User other : st.users.values())
			if (other.inviter == u)
				invited.add(0, other);
		for (State.Coupon c : st.couponsOf(u))
			if (c.invitee != null)
				reward = reward.add(c.money);
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().el("yqm", "code", u.inviteCode, "reward", State.money(reward)).rows(pn, ps, invited.size());
		for (State.User other : StubServer.page(invited, pn, ps)) {
			State.Coupon c = null;
			for (State.Coupon k : st.couponsOf(u))
				if (k.invitee == other)
					c = k;
			boolean invested = !st.holdingsOf(other).isEmpty();
			x.el("row", "mobile", State.mask(other.phone), "name", other.realName.isEmpty() ? "" : other.realName.charAt(0) + "*",
					"time", State.fmt(other.regTime), "result", invested ? "已投资" : "已注册", "remark",
					c == null ? "" : "奖励" + State.money(c.money) + "元礼券" + (c.state == 0 ? "(待激活)" : ""));
		}
		return x;
	}
}
