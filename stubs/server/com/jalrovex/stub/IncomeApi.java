// Stand-in of the app's server: earnings (demand yield, yesterday's income, daily lists) and the account records.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class IncomeApi {
	private IncomeApi() {
	}

	static void register(StubServer s) {
		s.api("/user/currentIncomeList.go", IncomeApi::demand);
		s.api("/user/yesterdayIncome.go", IncomeApi::yesterday);
		s.api("/user/incomeListDetail.go", IncomeApi::daily);
		s.api("/user/query.go", IncomeApi::records);
	}

	static BigDecimal yesterdayTotal(State st, State.User u) {
		LocalDate d = st.today().minusDays(1);
		return State.amountOn(u.demandIncome, d).add(State.amountOn(u.termIncome, d));
	}

	/** The days before today back to n days ago, not before the user signed up, newest first. */
	static List<LocalDate> days(State st, State.User u, int n) {
		List<LocalDate> list = new ArrayList<LocalDate>();
		LocalDate first = State.day(u.regTime);
		for (LocalDate d = st.today().minusDays(1); list.size() < n && !d.isBefore(first); d = d.minusDays(1))
			list.add(d);
		return list;
	}

	/** currentIncomeList.go (itype 2): the rows element's totals and up to seven yield days, newest first. */
	static Xml demand(Req r) {
		State st = r.st;
		State.User u = r.user();
		LocalDate y = st.today().minusDays(1);
		Xml x = Xml.ok().open("rows", "itype", r.get("itype", "2"), "total_current_income", State.money(State.sum(u.demandIncome)),
				"total_fixed_income", State.money(State.sum(u.termIncome)), "current_yesterday",
				State.money(State.amountOn(u.demandIncome, y)), "fixed_yesterday", State.money(State.amountOn(u.termIncome, y)), "balance",
				State.money(u.balance));
		for (LocalDate d : days(st, u, 7))
			x.el("yield", "dt", d.toString(), "income", State.money(State.amountOn(u.demandIncome, d)), "yield",
					State.money(State.DEMAND_RATE));
		return x;
	}

	/** yesterdayIncome.go: the income element, the last day's earnings in total, demand (huoqi) and term (dingqi). */
	static Xml yesterday(Req r) {
		State.User u = r.user();
		LocalDate y = r.st.today().minusDays(1);
		return Xml.ok().el("income", "total", State.money(yesterdayTotal(r.st, u)), "huoqi",
				State.money(State.amountOn(u.demandIncome, y)), "dingqi", State.money(State.amountOn(u.termIncome, y)));
	}

	/** incomeListDetail.go: itype 1 term or 2 demand; the income element (week, month) and a row per day of the last 30. */
	static Xml daily(Req r) {
		State st = r.st;
		State.User u = r.user();
		String itype = r.get("itype", "2");
		if (!"1".equals(itype) && !"2".equals(itype))
			throw new Fail("-1", "未知的收益类型");
		Map<LocalDate, BigDecimal> income = "1".equals(itype) ? u.termIncome : u.demandIncome;
		List<LocalDate> days = days(st, u, 30);
		BigDecimal week = State.ZERO, month = State.ZERO;
		for (int i = 0; i < days.size(); i++) {
			BigDecimal v = State.amountOn(income, days.get(i));
			month = month.add(v);
			if (i < 7)
				week = week.add(v);
		}
		Xml x = Xml.ok().el("income", "week", State.money(week), "month", State.money(month))
				.rows(1, 30, days.size());
		for (LocalDate d : days)
			x.el("row", "dt", d.toString(), "earn", State.money(State.amountOn(income, d)));
		return x;
	}

	/**
	 * An account record row as AccountDetailRequest and DrawMoneyRequest read it; a withdrawal is an order row
	 * (tkresult, no ibiztype) whose memo is its bank text.
	 */
	static Xml recordRow(Xml x, State.Record rec) {
		boolean draw = rec.biz == 300;
		return x.el("row", "typename", rec.title, "cadddate", State.fmt(rec.time), "imoney", State.money(rec.money), "itype",
				rec.out ? "1" : "0", "cmemo", draw ? rec.memo.split("\\|")[0] : rec.memo, "ibiztype", draw ? "" : rec.biz,
				"tkresult", draw ? rec.title : "", "istate",
				draw ? String.valueOf(rec.withdrawState) : "2", "cfinshdate", draw && rec.withdrawState == 2 ? State.fmt(rec.finishTime) : "",
				"cpredicttime", draw ? State.fmt(rec.predictTime) : "", "iresult", "1");
	}

	/**
	 * user/query.go: qname charge (all; itype 200 recharges only), drawMoney (withdrawals; icashId one of them),
	 * fixedCharge (purchases and paybacks), currentCharge (demand earnings); pn, ps; newest first.
	 */
	static Xml records(Req r) {
		State.User u = r.user();
		String qname = r.get("qname", "charge");
		String itype = r.get("itype", ""), cashId = r.get("icashId", "");
		List<State.Record> list = new ArrayList<State.Record>();
		for (State.Record rec : r.st.recordsOf(u)) {
			boolean take;
			switch (qname) {
				case "drawMoney": take = rec.biz == 300 && (cashId.isEmpty() || cashId.equals(String.valueOf(rec.id))); break;
				case "fixedCharge": take = rec.biz == 100 || rec.biz == 400; break;
				case "currentCharge": take = rec.biz == 500; break;
				default: take = itype.isEmpty() || itype.equals(String.valueOf(rec.biz));
			}
			if (take)
				list.add(0, rec);
		}
		if (!cashId.isEmpty() && list.isEmpty())
			throw new Fail("-1", "取钱记录不存在");
		int pn = r.pn(), ps = r.ps(15);
		Xml x = Xml.ok().rows(pn, ps, list.size());
		for (State.Record rec : StubServer.page(list, pn, ps))
			recordRow(x, rec);
		return x;
	}
}
