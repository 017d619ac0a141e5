// Stand-in of the app's server: the week's sign-ins, signing in today, make-up sign-ins and points.
package com.jalrovex.stub;

import java.time.LocalDate;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class SignInApi {
	static final int POINTS = 10, MAKE_UP_POINTS = 5;

	private SignInApi() {
	}

	static void register(StubServer s) {
		s.api("/user/getUserSignIn.go", SignInApi::week);
		s.api("/user/attend.go", SignInApi::attend);
		s.api("/user/retroactive.go", SignInApi::makeUp);
	}

	/** getUserSignIn.go: signin element (today 1..7 from Monday, score the total points) with a day element per signed day. */
	static Xml week(Req r) {
		State.User u = r.user();
		LocalDate today = r.st.today();
		LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
		Xml x = Xml.ok().open("signin", "today", today.getDayOfWeek().getValue(), "score", u.points);
		for (LocalDate d : u.signs.subSet(monday, true, today, true))
			x.el("day", "date", d.getDayOfWeek().getValue());
		return x;
	}

	private static State.User signer(Req r) {
		State.User u = r.user();
		if (u.card == null)
			throw new Fail("2001", "请先绑定银行卡后再签到");
		return u;
	}

	/** attend.go: signs today; the signin element carries the new total (score). */
	static Xml attend(Req r) {
		State.User u = signer(r);
		LocalDate today = r.st.today();
		if (u.signs.contains(today))
			throw new Fail("-1", "今天已经签到过了，明天再来吧");
		u.signs.add(today);
		u.points += POINTS;
		return new Xml("1", "签到成功，积分+" + POINTS).el("signin", "score", u.points);
	}

	/** retroactive.go: after today's sign-in, signs every missed day of this week before today. */
	static Xml makeUp(Req r) {
		State.User u = signer(r);
		LocalDate today = r.st.today();
		if (!u.signs.contains(today))
			throw new Fail("-1", "请先完成今天的签到");
		int added = 0;
		for (LocalDate d = today.minusDays(today.getDayOfWeek().getValue() - 1); d.isBefore(today); d = d.plusDays(1))
			if (u.signs.add(d))
				added += MAKE_UP_POINTS;
		if (added == 0)
			throw new Fail("-1", "本周没有需要补签的日期");
		u.points += added;
		return new Xml("1", "补签成功，积分+" + added).el("signin", "score", u.points);
	}
}
