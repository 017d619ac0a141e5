// Stand-in of the app's server: sign-up, SMS and voice codes, login, passwords, pay password, account, assets, photo.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import com.jalrovex.stub.StubServer.Fail;
import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class UserApi {
	/** The keys the app's request classes sign with (SendYzmRequest, CheckYzmRequest, ModifyPwdRequest, LoginRequest). */
	static final String SMS_KEY = "YOUR_SIGN_KEY", CHECK_KEY = "SIGN_KEY_PLACEHOLDER", PWD_KEY = "YOUR_PWD_SIGN_KEY";
	static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private UserApi() {
	}

	static void register(StubServer s) {
		s.api("/user/register.go", UserApi::register);
		s.api("/user/registerchk.go", UserApi::sendRegisterCode);
		s.api("/user/sendyymsg.go", UserApi::voiceCode);
		s.api("/user/login.go", UserApi::login);
		s.api("/user/sendForgetPwdYzm.go", UserApi::sendForgetCode);
		s.api("/user/resetPwdNotLogin.go", UserApi::resetPwdNotLogin);
		s.api("/user/modifyUserInfo.go", UserApi::modifyUserInfo);
		s.api("/user/account.go", UserApi::account);
		s.api("/user/assetCount.go", UserApi::assetCount);
		s.api("/user/uploadIcon.go", UserApi::uploadIcon);
		s.api("/user/setTradePwd.go", UserApi::setTradePwd);
	}

	// ---- checks ----

	static String phone(Req r) {
		String phone = r.need("mobileNo", "请输入手机号码");
		if (!PHONE.matcher(phone).matches())
			throw new Fail("-1", "手机号码格式不正确");
		return phone;
	}

	static State.User registered(Req r, String phone) {
		State.User u = r.st.user(phone);
		if (u == null)
			throw new Fail("-1", "该手机号尚未注册");
		return u;
	}

	/** signMsg must be the md5 (hex, either case) of the text the app signed. */
	static void checkSign(Req r, String signed) {
		String sign = r.get("signMsg");
		if (sign == null || !State.md5(signed).equalsIgnoreCase(sign.trim()))
			throw new Fail("-1", "签名错误");
	}

	/** The timestamp-and-key signature; withPhone puts "mobileNo=..&" in front as the app does. */
	static void checkTimestampSign(Req r, String key, boolean withPhone) {
		String ts = r.need("timestamp", "缺少时间戳");
		String tail = "timestamp=" + ts + "&key=" + key;
		String sign = r.get("signMsg", "");
		if (withPhone && r.get("mobileNo") == null && (State.md5("mobileNo=null&" + tail).equalsIgnoreCase(sign)
				|| State.md5("mobileNo=&" + tail).equalsIgnoreCase(sign)))
			return;
		checkSign(r, (withPhone ? "mobileNo=" + r.get("mobileNo") + "&" : "") + tail);
	}

	static void checkPassword(String pwd) {
		if (pwd == null || !pwd.matches("^\\w{6,15}$") || !pwd.matches(".*[0-9].*") || !pwd.matches(".*[a-zA-Z].*"))
			throw new Fail("-1", "密码须为6-15位字母和数字的组合");
	}

	static State.User inviter(Req r) {
		String code = r.get("inviteCode", "");
		if (code.isEmpty())
			return null;
		State.User inviter = r.st.userByInviteCode(code);
		if (inviter == null)
			throw new Fail("-1500", "邀请码无效");
		return inviter;
	}

	// ---- sign-up ----

	/** register.go: without yzm it sends the sign-up code (SendYzmRequest), with yzm it creates the user (RegisterRequest). */
	static Xml register(Req r) {
		if (r.get("yzm") == null)
			return sendRegisterCode(r);
		String phone = phone(r);
		if (r.st.user(phone) != null)
			throw new Fail("-1", "该手机号已注册");
		String pwd = r.get("pwd");
		checkPassword(pwd);
		State.User inviter = inviter(r);
		r.st.checkCode(phone, "register", r.get("yzm"), true);
		State.User u = r.st.addUser(phone, pwd, inviter);
		String[] session = r.st.login(phone);
		Xml x = new Xml("1", "注册成功", "accessToken", session[0], "appId", session[1]);
		for (State.Coupon c : r.st.couponsOf(u))
			CouponApi.payRow(x, c, "1");
		State.Product fresh = r.st.product("P1001");
		if (fresh != null)
			x.el("product_freshPeop", ProductApi.attrs(r.st, fresh, u, 1));
		return x;
	}

	/** registerchk.go, and register.go without yzm: checks phone, sign and invite code, then "sends" the code. */
	static Xml sendRegisterCode(Req r) {
		String phone = phone(r);
		checkTimestampSign(r, SMS_KEY, true);
		if (r.st.user(phone) != null)
			throw new Fail("-1", "该手机号已注册");
		inviter(r);
		r.st.issueCode(phone, "register");
		return new Xml("1", "验证码已发送");
	}

	static Xml voiceCode(Req r) {
		String phone = phone(r);
		String purpose = r.st.lastPurpose(phone, "register");
		System.out.println("[stub server] voice call to " + phone);
		r.st.issueCode(phone, purpose);
		return new Xml("1", "语音验证码已发送，请注意接听来电");
	}

	// ---- login and passwords ----

	static Xml login(Req r) {
		String phone = phone(r);
		String pwd = r.need("pwd", "请输入密码");
		checkSign(r, "signType=" + r.get("signType") + "&merchantacctId=" + r.get("merchantacctId") + "&mobileNo="
				+ phone + "&pwd=" + pwd + "&key=YOUR_LOGIN_SIGN_KEY");
		State.User u = registered(r, phone);
		if (!u.pwdDigest.equalsIgnoreCase(pwd))
			throw new Fail("-1", "密码错误");
		String[] session = r.st.login(phone);
		return new Xml("1", "登录成功", "accessToken", session[0], "appId", session[1], "isbind", u.card == null ? "0" : "1");
	}

	/** sendForgetPwdYzm.go (logged in): the code to reset the login password goes to the account's phone. */
	static Xml sendForgetCode(Req r) {
		State.User me = r.optUser();
		String phone = r.get("mobileNo", me == null ? null : me.phone);
		if (phone == null)
			throw new Fail("-1", "请输入手机号码");
		if (me != null && !me.phone.equals(phone))
			throw new Fail("-1", "手机号与当前账户不符");
		registered(r, phone);
		checkTimestampSign(r, SMS_KEY, true);
		r.st.issueCode(phone, "reset");
		return new Xml("1", "验证码已发送");
	}

	/** resetPwdNotLogin.go: qname sendYzm (or none) sends the code, checkYzm checks it, resetPwd sets the password. */
	static Xml resetPwdNotLogin(Req r) {
		String qname = r.get("qname", "");
		String phone = phone(r);
		State.User u = registered(r, phone);
		if ("checkYzm".equals(qname)) {
			checkTimestampSign(r, CHECK_KEY, true);
			r.st.checkCode(phone, "reset", r.get("yzm"), false);
			return new Xml("1", "验证成功");
		}
		if ("resetPwd".equals(qname)) {
			checkTimestampSign(r, PWD_KEY, true);
			String pwd = r.get("newValue");
			checkPassword(pwd);
			r.st.checkCode(phone, "reset", r.get("yzm"), true);
			setPassword(r.st, u, pwd);
			return new Xml("1", "密码重置成功");
		}
		checkTimestampSign(r, SMS_KEY, true);
		r.st.issueCode(phone, "reset");
		return new Xml("1", "验证码已发送");
	}

	/** modifyUserInfo.go: qname checkYzm checks the reset code; oldPwd changes the password; flag 1 with yzm resets it. */
	static Xml modifyUserInfo(Req r) {
		State.User me = r.optUser();
		String yzm = r.get("yzm");
		if ("checkYzm".equals(r.get("qname"))) {
			checkTimestampSign(r, CHECK_KEY, false);
			r.st.checkCode(resetPhone(r, me, yzm), "reset", yzm, false);
			return new Xml("1", "验证成功");
		}
		checkTimestampSign(r, PWD_KEY, false);
		String pwd = r.get("newValue");
		if (r.get("oldPwd") != null) {
			State.User u = r.user();
			if (!u.pwdDigest.equalsIgnoreCase(State.pwdDigest(r.get("oldPwd"))))
				throw new Fail("-1", "原密码错误");
			checkPassword(pwd);
			setPassword(r.st, u, pwd);
			return new Xml("1", "密码修改成功");
		}
		String phone = resetPhone(r, me, yzm);
		checkPassword(pwd);
		r.st.checkCode(phone, "reset", yzm, true);
		setPassword(r.st, r.st.user(phone), pwd);
		return new Xml("1", "密码修改成功");
	}

	/** The phone the reset code is for: the session's, else the one whose live reset code yzm is. */
	private static String resetPhone(Req r, State.User me, String yzm) {
		String phone = me != null ? me.phone : r.st.phoneOfCode("reset", yzm == null ? "" : yzm.trim());
		if (phone == null)
			throw new Fail("-1", "验证码错误");
		return phone;
	}

	private static void setPassword(State st, State.User u, String pwd) {
		u.pwdDigest = State.pwdDigest(pwd);
		st.expireSessions(u.phone);
	}

	// ---- account ----

	/** account.go: one row as UserCenterRequest reads it; icon is a path the app puts after its domain. */
	static Xml account(Req r) {
		State.User u = r.user();
		return Xml.ok().el("row", "icon", u.photoPath, "realname", u.realName, "mobile", u.phone, "isbindcard",
				u.card == null ? "0" : "1", "invitecode", u.inviteCode, "ilevel", u.riskLevel.isEmpty() ? null : u.riskLevel,
				"idcard", u.idCard, "ctradepwd", u.payPwd);
	}

	/** assetCount.go: one row as AllPropertyRequest reads it. */
	static Xml assetCount(Req r) {
		State st = r.st;
		State.User u = r.user();
		BigDecimal onInvest = st.onInvest(u);
		BigDecimal reward = BigDecimal.ZERO;
		for (State.Coupon c : st.couponsOf(u))
			if ("2".equals(c.getType))
				reward = reward.add(c.money);
		BigDecimal settledTerm = BigDecimal.ZERO;
		for (State.Holding h : st.holdingsOf(u))
			if (h.state == 2)
				settledTerm = settledTerm.add(h.earned);
		BigDecimal demand = State.sum(u.demandIncome);
		return Xml.ok().el("row", "asset", State.money(u.balance.add(onInvest).add(st.unpaidEarnings(u))), "ibalance",
				State.money(u.balance), "cpbalance", State.money(u.balance), "iaward", State.money(reward), "obtain",
				State.money(demand.add(settledTerm)), "ioninvest", State.money(onInvest), "yesterdayincome",
				State.money(IncomeApi.yesterdayTotal(st, u)), "totalincome", State.money(demand.add(State.sum(u.termIncome))));
	}

	/** uploadIcon.go: multipart with the common fields and the file part "icon". */
	static Xml uploadIcon(Req r) {
		State.User u = r.user();
		byte[] icon = r.files.get("icon");
		if (icon == null || icon.length == 0)
			throw new Fail("-1", "请选择图片");
		if (icon.length > 5 * 1024 * 1024)
			throw new Fail("-1", "图片大小不能超过5M");
		String type = StubServer.imageType(icon);
		boolean png = icon.length > 8 && icon[0] == (byte) 0x89 && icon[1] == 'P';
		if ("image/png".equals(type) && !png)
			throw new Fail("-1", "图片格式不正确");
		u.photo = icon;
		u.photoPath = "/img/photo/" + u.id + "_" + r.st.nextId() + ("image/jpeg".equals(type) ? ".jpg" : ".png");
		return new Xml("1", "头像上传成功");
	}

	/** setTradePwd.go, PayPwdRequest's itype: 0 set, 1 change, 2 name and id then code, 3 set with code, 4 check code. */
	static Xml setTradePwd(Req r) {
		State.User u = r.user();
		switch (r.get("itype", "")) {
			case "0":
				if (!u.payPwd.isEmpty())
					throw new Fail("-1", "您已设置过交易密码");
				u.payPwd = r.need("tradePwd", "请输入交易密码");
				return new Xml("1", "交易密码设置成功");
			case "1":
				if (u.payPwd.isEmpty())
					throw new Fail("-1", "您尚未设置交易密码");
				if (!u.payPwd.equals(r.get("oldPwd")))
					throw new Fail("-3", "原交易密码错误");
				u.payPwd = r.need("tradePwd", "请输入新交易密码");
				return new Xml("1", "交易密码修改成功");
			case "2":
				if (u.realName.isEmpty())
					throw new Fail("-1", "您尚未实名认证，请先绑定银行卡");
				if (!u.realName.equals(r.get("realName", "")) || !u.idCard.equalsIgnoreCase(r.get("idCardNo", "")))
					throw new Fail("-1", "姓名或身份证号与实名信息不符");
				r.st.issueCode(u.phone, "paypwd");
				return new Xml("1", "验证码已发送至" + State.mask(u.phone));
			case "3":
				r.st.checkCode(u.phone, "paypwd", r.get("yzm"), true);
				u.payPwd = r.need("tradePwd", "请输入交易密码");
				return new Xml("1", "交易密码设置成功");
			case "4":
				if (!u.phone.equals(r.get("mobileNo", u.phone)))
					throw new Fail("-1", "手机号与当前账户不符");
				r.st.checkCode(u.phone, "paypwd", r.get("yzm"), false);
				return new Xml("1", "验证成功");
			default:
				throw new Fail("-1", "未知的操作类型");
		}
	}
}
