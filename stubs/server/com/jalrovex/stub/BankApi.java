// Stand-in of the app's server: banks, card binding with SMS code, recharge by the bank channels, withdrawal.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.time.LocalDate;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class BankApi {
	static final BigDecimal MIN_RECHARGE = new BigDecimal("3");

	private BankApi() {
	}

	static void register(StubServer s) {
		s.api("/bank/queryBankName.go", BankApi::bankName);
		s.api("/bank/queryBankSupport.go", BankApi::banks);
		s.api("/bank/queryPayConfig.go", BankApi::payConfig);
		s.api("/bank/fillInfoCheck.go", BankApi::fillInfoCheck);
		s.api("/bank/confirmBindUser.go", BankApi::confirmBind);
		s.api("/bank/getcheckyzm.go", BankApi::rechargeCode);
		s.api("/bank/addmoney.go", BankApi::addMoney);
		s.api("/bank/ebat_bankinfo_notify.go", BankApi::cardInfo);
		s.api("/bank/drawmoney.go", BankApi::drawMoney);
	}

	/** 18-character id numbers with their check digit, or 15 digits. */
	static boolean validId(String id) {
		if (id == null)
			return false;
		if (id.matches("\\d{15}"))
			return true;
		if (!id.matches("\\d{17}[\\dXx]"))
			return false;
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * weights[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	static BigDecimal amount(Req r, String key) {
		try {
			BigDecimal v = new BigDecimal(r.need(key, "请输入金额").replace(",", ""));
			if (v.scale() > 2 || v.signum() <= 0)
				throw new Fail("-1", "金额格式不正确");
			return v.setScale(2);
		} catch (NumberFormatException e) {
			throw new Fail("-1", "金额格式不正确");
		}
	}

	static String[] cardBank(Req r, String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{12,19}"))
			throw new Fail("-1", "银行卡号格式不正确");
		String code = r.get("bankCode", "");
		String[] bank = code.isEmpty() ? State.bankOfCard(cardNo) : State.bank(code);
		if (bank == null)
			throw new Fail("-3001", "暂不支持该银行卡");
		return bank;
	}

	/** Charges the user's bound card into the balance, within the bank's single and daily limits. */
	static State.Record charge(State st, State.User u, BigDecimal money, String title) {
		State.Card card = u.card;
		String[] bank = State.bank(card.bankCode);
		if (money.compareTo(new BigDecimal(bank[2])) > 0)
			throw new Fail("-1", "超出" + bank[1] + "单笔限额" + bank[2] + "元");
		BigDecimal today = money;
		LocalDate d = st.today();
		for (State.Record rec : st.recordsOf(u))
			if (rec.biz == 200 && State.day(rec.time).equals(d))
				today = today.add(rec.money);
		if (today.compareTo(new BigDecimal(bank[3])) > 0)
			throw new Fail("-1", "超出" + bank[1] + "单日限额" + bank[3] + "元");
		u.balance = u.balance.add(money);
		long now = st.now();
		State.Record rec = st.record(u, 200, false, money, title, bank[1] + "(" + tail(card.cardNo) + ")", now);
		rec.memo = rec.memo + "|" + rec.id;
		st.message(u, "存钱成功", "您已成功存入" + State.money(money) + "元", "", "", "", "",
				"com.jalrovex.finance.ACTION_NOTIFICATION", now);
		return rec;
	}

	static String tail(String cardNo) {
		return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
	}

	/** queryBankName.go: cardNum; one row as BankChargeWayExRequest reads it. */
	static Xml bankName(Req r) {
		String[] b = cardBank(r, r.need("cardNum", "请输入银行卡号"));
		return Xml.ok().el("row", "way", "chinapay", "name", b[1], "mostMoney", b[2], "dayMostMoney", b[3], "code", b[0],
				"support", b[0].equals(r.st.unsupportedBank) ? "0" : "1");
	}

	/** queryBankSupport.go: the supported banks, with the icon each row's logo points at. */
	static Xml banks(Req r) {
		Xml x = Xml.ok().rows(1, State.BANKS.length, State.BANKS.length);
		for (String[] b : State.BANKS)
			x.el("row", "way", "chinapay", "code", b[0], "name", b[1], "logo", r.st.bankLogo(b[0]), "mostMoney", b[2],
					"dayMostMoney", b[3], "support", "1");
		return x;
	}

	/** queryPayConfig.go: the bound card as BankChargeWayRequest reads it; -2001 when none is bound. */
	static Xml payConfig(Req r) {
		State.User u = r.user();
		State.Card c = u.card;
		if (c == null)
			throw new Fail("-2001", "请先绑定银行卡");
		String[] b = State.bank(c.bankCode);
		return Xml.ok().el("row", "way", c.way, "bankName", c.bankName, "realName", u.realName, "bankCard", c.cardNo, "url",
				r.st.bankLogo(c.bankCode), "idcardNo", u.idCard, "mostMoney", b[2], "dayMostMoney", b[3], "bankCode",
				c.bankCode);
	}

	/**
	 * fillInfoCheck.go: realName, idCardNo, cardNum, mobileNo (the bank's phone), bankCode (optional), requestNo (a
	 * resend). Sends the binding code to the bank's phone and answers requestNo as a Resp attribute.
	 */
	static Xml fillInfoCheck(Req r) {
		State st = r.st;
		State.User u = r.user();
		State.PendingBind pending = st.binds.get(r.get("requestNo", ""));
		if (pending != null && pending.user == u) {
			st.issueCode(pending.card.phone, "bind");
			return new Xml("1", "验证码已发送至" + State.mask(pending.card.phone), "requestNo", pending.requestNo);
		}
		if (u.card != null)
			throw new Fail("-1", "您已绑定银行卡");
		String name = r.need("realName", "请输入姓名");
		String id = r.need("idCardNo", "请输入身份证号").replace(" ", "");
		if (!validId(id))
			throw new Fail("-1", "身份证号码格式不正确");
		if (!u.realName.isEmpty() && !u.realName.equals(name))
			throw new Fail("-1", "开户名与实名信息不一致");
		String cardNo = r.need("cardNum", "请输入银行卡号").replace(" ", "");
		String[] bank = cardBank(r, cardNo);
		String phone = r.need("mobileNo", "请输入银行预留手机号");
		if (!UserApi.PHONE.matcher(phone).matches())
			throw new Fail("-1", "手机号码格式不正确");
		pending = new State.PendingBind("B" + st.nextId(), u, new State.Card(bank, cardNo, phone), name, id);
		st.binds.put(pending.requestNo, pending);
		st.issueCode(phone, "bind");
		return new Xml("1", "验证码已发送至" + State.mask(phone), "requestNo", pending.requestNo);
	}

	/** confirmBindUser.go: CheckYzmRequest's fields (requestNo, yzm or yzmCode); binds the pending card. */
	static Xml confirmBind(Req r) {
		State st = r.st;
		UserApi.checkTimestampSign(r, UserApi.CHECK_KEY, !"1".equals(r.get("flag")));
		State.User me = r.optUser();
		String yzm = r.get("yzm", r.get("yzmCode", ""));
		State.PendingBind pending = st.binds.get(r.get("requestNo", ""));
		if (pending == null)
			for (State.PendingBind p : st.binds.values())
				if ((me != null && p.user == me) || (me == null && p.card.phone.equals(st.phoneOfCode("bind", yzm))))
					pending = p;
		if (pending == null)
			throw new Fail("-1", "绑卡信息已失效，请重新提交");
		st.checkCode(pending.card.phone, "bind", yzm, true);
		State.User u = pending.user;
		u.card = pending.card;
		u.realName = pending.realName;
		u.idCard = pending.idCard;
		st.binds.remove(pending.requestNo);
		st.message(u, "绑卡成功", "您已成功绑定" + u.card.bankName + "(" + tail(u.card.cardNo) + ")", "", "", "", "",
				"com.jalrovex.finance.ACTION_NOTIFICATION", st.now());
		return new Xml("1", "绑卡成功");
	}

	/**
	 * getcheckyzm.go: addMoney, and cardNum, bankCode, mobileNo on a first binding; yzmInfo JSON with token and
	 * out_trade_no. A bankCode of another bank than the card's is refused.
	 */
	static Xml rechargeCode(Req r) {
		State st = r.st;
		State.User u = r.user();
		String cardNo = r.get("cardNum", u.card == null ? "" : u.card.cardNo);
		if (cardNo.isEmpty())
			throw new Fail("-2001", "请先绑定银行卡");
		BigDecimal money = amount(r, "addMoney");
		if (money.compareTo(MIN_RECHARGE) < 0)
			return Xml.ok().text("yzmInfo", "{\"token\":\"\",\"out_trade_no\":\"\",\"result\":\"F\",\"error_message\":\"最低充值3元\"}");
		String phone = r.get("mobileNo", u.card != null ? u.card.phone : u.phone);
		String bankCode = r.get("bankCode", u.card == null ? "" : u.card.bankCode);
		// a channel code (ICBC_D_B2C) starts with the code of the card's bank
		String[] bank = State.bankOfCard(cardNo);
		if (!bankCode.isEmpty() && bank != null && !bankCode.toUpperCase().startsWith(bank[0]))
			return Xml.ok().text("yzmInfo", "{\"token\":\"\",\"out_trade_no\":\"\",\"result\":\"F\",\"error_message\":\"银行卡与银行不符\"}");
		State.PendingCharge c = new State.PendingCharge("E" + st.nextId(), st.randomHex(8), u, State.money(money), cardNo,
				bankCode, phone);
		st.charges.put(c.applyId, c);
		st.issueCode(phone, "recharge");
		return Xml.ok().text("yzmInfo", "{\"token\":\"" + c.token + "\",\"out_trade_no\":\"" + c.applyId
				+ "\",\"result\":\"T\",\"error_message\":\"\"}");
	}

	/**
	 * addmoney.go by bankId: 1001 (RechargeOrderRequest: cardNum binds the card by charging addMoney, else a charge; Resp
	 * attribute info), 2001 (ebat: yzmCode, applyId, token; payInfo JSON), 4001, 5001 and others (the bound card).
	 */
	static Xml addMoney(Req r) {
		State st = r.st;
		State.User u = r.user();
		String bankId = r.get("bankId", "");
		BigDecimal money = amount(r, "addMoney");
		if ("1001".equals(bankId)) {
			String cardNo = r.get("cardNum", "").replace(" ", "");
			if (!cardNo.isEmpty()) {
				if (u.card != null && !u.card.cardNo.equals(cardNo))
					throw new Fail("-1", "您已绑定其他银行卡");
				if (u.card == null) {
					String[] bank = cardBank(r, cardNo);
					u.card = new State.Card(bank, cardNo, u.phone);
				}
				State.Record rec = charge(st, u, money, "绑卡充值");
				return new Xml("1", "绑卡成功", "info", "{\"oid_paybill\":\"" + rec.id + "\",\"money_order\":\"" + State.money(money) + "\"}");
			}
			State.Record rec = charge(st, bound(u), minimum(money), "充值");
			return new Xml("1", "存钱成功", "info", "{\"oid_paybill\":\"" + rec.id + "\",\"money_order\":\"" + State.money(money) + "\"}");
		}
		if ("2001".equals(bankId)) {
			State.PendingCharge c = st.charges.get(r.get("applyId", ""));
			if (c == null || c.user != u || !c.token.equals(r.get("token")))
				return payInfo("F", "订单已失效，请重新获取验证码");
			try {
				st.checkCode(c.phone, "recharge", r.get("yzmCode"), true);
			} catch (Fail f) {
				return payInfo("F", f.getMessage());
			}
			st.charges.remove(c.applyId);
			if (u.card == null) {
				// the e-bat channel names banks by its own codes (ICBC_D_B2C): the card number tells the bank
				String[] bank = State.bank(c.bankCode);
				if (bank == null)
					bank = State.bankOfCard(c.cardNo);
				if (bank == null)
					return payInfo("F", "暂不支持该银行卡");
				u.card = new State.Card(bank, c.cardNo, c.phone);
				if (u.realName.isEmpty()) {
					u.realName = r.get("realName", "");
					u.idCard = r.get("idCardNo", "");
				}
			}
			charge(st, u, minimum(money), "充值");
			return payInfo("T", "");
		}
		State.User payer = bound(u);
		String cardNo = r.get("cardNum", "").replace(" ", "");
		if (!cardNo.isEmpty() && !cardNo.equals(payer.card.cardNo))
			throw new Fail("-1", "银行卡与绑定的卡不一致");
		charge(st, payer, minimum(money), "充值");
		return new Xml("1", "存钱成功").text("payInfo", "{\"result\":\"T\",\"error_message\":\"\"}");
	}

	private static Xml payInfo(String result, String error) {
		return Xml.ok().text("payInfo", "{\"result\":\"" + result + "\",\"error_message\":\"" + error + "\"}");
	}

	private static State.User bound(State.User u) {
		if (u.card == null)
			throw new Fail("-2001", "请先绑定银行卡");
		return u;
	}

	private static BigDecimal minimum(BigDecimal money) {
		if (money.compareTo(MIN_RECHARGE) < 0)
			throw new Fail("-1", "最低存款3元");
		return money;
	}

	/** ebat_bankinfo_notify.go: the bound card as cardInfo JSON; empty cardInfo when none. */
	static Xml cardInfo(Req r) {
		State.User u = r.user();
		if (u.card == null)
			return Xml.ok().text("cardInfo", "");
		return Xml.ok().text("cardInfo", "{\"bankName\":\"" + u.card.bankName + "\",\"bank_card_no\":\"" + u.card.cardNo
				+ "\",\"card_bind_mobile_phone_no\":\"" + u.card.phone + "\"}");
	}

	/** drawmoney.go: tradePwd, tkMoney, checkTk; code 10 asks to go on when a withdrawal was already made today. */
	static Xml drawMoney(Req r) {
		State st = r.st;
		State.User u = bound(r.user());
		if (u.payPwd.isEmpty())
			throw new Fail("-1", "请先设置交易密码");
		if (!u.payPwd.equals(r.get("tradePwd")))
			throw new Fail("-3", "交易密码错误");
		BigDecimal money = amount(r, "tkMoney");
		if (money.compareTo(u.balance) > 0)
			throw new Fail("-1", "取钱金额超过可用余额" + State.money(u.balance) + "元");
		if (!"1".equals(r.get("checkTk")))
			for (State.Record rec : st.recordsOf(u))
				if (rec.biz == 300 && State.day(rec.time).equals(st.today()))
					throw new Fail("10", "您今天已申请过取钱，是否继续申请？");
		long now = st.now();
		u.balance = u.balance.subtract(money);
		State.Record rec = st.record(u, 300, true, money, "取钱",
				"取钱至" + u.card.bankName + "(" + tail(u.card.cardNo) + ")", now);
		rec.memo = rec.memo + "|" + rec.id;
		rec.withdrawState = 1;
		rec.predictTime = now + State.DAY;
		st.message(u, "取钱申请已提交", "您申请取钱" + State.money(money) + "元，预计" + State.fmt(rec.predictTime) + "前到账", "", "", "",
				"", "com.jalrovex.finance.ACTION_NOTIFICATION", now);
		return IncomeApi.recordRow(new Xml("1", "取钱申请已提交"), rec);
	}
}
