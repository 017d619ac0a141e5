// Stand-in of the app's server: the in-memory state it keeps and computes every answer from.
package com.jalrovex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * All fields and methods are called under the server's lock (StubServer synchronizes on this
 * object); tests that change state from their own thread take the same lock.
 */
public final class State {
	public static final long DAY = 24L * 3600 * 1000;
	/** The salt LoginRequest appends to the password before its md5. */
	public static final String PWD_SALT = "http://www.wealth-app.example/";
	/** Demand (balance) yield, percent a year. */
	public static final BigDecimal DEMAND_RATE = new BigDecimal("4.00");
	static final long CODE_TTL = 10 * 60 * 1000L;
	static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

	/** code, name, single limit, daily limit, card number prefixes. */
	static final String[][] BANKS = {
			{"ICBC", "工商银行", "50000", "200000", "622202", "620200"},
			{"CCB", "建设银行", "50000", "200000", "621700", "622700"},
			{"ABC", "农业银行", "20000", "100000", "622848", "622845"},
			{"BOC", "中国银行", "50000", "200000", "621661", "456351"},
			{"CMB", "招商银行", "50000", "500000", "622588", "621483"},
			{"CMBC", "民生银行", "50000", "200000", "622622", "415599"}};

	public static final class User {
		public final int id;
		public final String phone;
		public String pwdDigest;
		/** The pay password exactly as the app sent it (AppUtils.encryptPwd's output); "" when none. */
		public String payPwd = "";
		public String realName = "";
		public String idCard = "";
		public final String inviteCode;
		public User inviter;
		public final long regTime;
		public BigDecimal balance = ZERO;
		public int points;
		public Card card;
		public byte[] photo;
		public String photoPath = "";
		/** "" until a level is set (tests: setRiskLevel); account.go leaves ilevel out while empty. */
		public String riskLevel = "";
		public final TreeSet<LocalDate> signs = new TreeSet<LocalDate>();
		public final TreeMap<LocalDate, BigDecimal> demandIncome = new TreeMap<LocalDate, BigDecimal>();
		public final TreeMap<LocalDate, BigDecimal> termIncome = new TreeMap<LocalDate, BigDecimal>();

		User(int id, String phone, String pwdDigest, String inviteCode, long regTime) {
			this.id = id;
			this.phone = phone;
			this.pwdDigest = pwdDigest;
			this.inviteCode = inviteCode;
			this.regTime = regTime;
		}
	}

	public static final class Card {
		public String bankCode, bankName, cardNo, phone;
		/** The pay channel the app maps to AppFlags.BankType; chinapay is answered by code alone. */
		public String way = "chinapay";

		Card(String[] bank, String cardNo, String phone) {
			bankCode = bank[0];
			bankName = bank[1];
			this.cardNo = cardNo;
			this.phone = phone;
		}
	}

	public static final class Product {
		public final String id, code, name, bank, field, incomeType;
		public final int cycle, min, step, type;
		public final BigDecimal rate, subsidy;
		public final long total, upper, perUser, deadline, saleStart, created;
		/** saleEnd: tests may move a timed sale's end. */
		public long sold, saleEnd;
		public int buyers;
		public final boolean recommend;
		public final String recommendDesc;

		Product(String id, String name, String bank, int cycle, String rate, String subsidy, long total, long sold,
				int min, int step, long upper, long perUser, int buyers, long deadline, long saleStart, long saleEnd,
				String field, String incomeType, boolean recommend, String recommendDesc, long created) {
			this.id = id;
			this.code = "JX" + id.substring(1);
			this.name = name;
			this.bank = bank;
			this.cycle = cycle;
			this.rate = new BigDecimal(rate);
			this.subsidy = new BigDecimal(subsidy);
			this.total = total;
			this.sold = sold;
			this.min = min;
			this.step = step;
			this.upper = upper;
			this.perUser = perUser;
			this.buyers = buyers;
			this.deadline = deadline;
			this.saleStart = saleStart;
			this.saleEnd = saleEnd;
			this.type = saleStart > 0 ? 5 : 1;
			this.field = field;
			this.incomeType = incomeType;
			this.recommend = recommend;
			this.recommendDesc = recommendDesc;
			this.created = created;
		}

		public long remaining() {
			return Math.max(0, total - sold);
		}

		/** "1" on sale, "2" sold out, "3" closed (deadline or sale end passed), "0" timed sale not started. */
		public String saleState(long now) {
			if (remaining() <= 0)
				return "2";
			if (deadline < now || (type == 5 && now > saleEnd))
				return "3";
			if (type == 5 && now < saleStart)
				return "0";
			return "1";
		}
	}

	public static final class Holding {
		public final int id;
		public final User user;
		public final Product product;
		/** Principal including the coupon's money. */
		public final BigDecimal amount, paid, couponMoney;
		public final Coupon coupon;
		/** BuyProductRequest's buyType: 1 no coupon, 2 coupon only, 3 coupon with cash. */
		public final int buyType;
		public final long buyTime;
		public final LocalDate start, end;
		public BigDecimal earned = ZERO;
		public final TreeMap<LocalDate, BigDecimal> daily = new TreeMap<LocalDate, BigDecimal>();
		/** 0 bought (no earnings yet), 1 earning, 2 settled to the balance. */
		public int state;
		public LocalDate settled;

		Holding(int id, User user, Product product, BigDecimal amount, BigDecimal paid, Coupon coupon,
				int buyType, long buyTime, LocalDate start) {
			this.id = id;
			this.user = user;
			this.product = product;
			this.amount = amount;
			this.paid = paid;
			this.coupon = coupon;
			this.couponMoney = coupon == null ? ZERO : coupon.money;
			this.buyType = buyType;
			this.buyTime = buyTime;
			this.start = start;
			this.end = start.plusDays(product.cycle);
		}

		/** The earnings: what the settlement paid once settled, the rate over the whole cycle before. */
		public BigDecimal gain() {
			if (state == 2)
				return earned;
			return amount.multiply(product.rate).multiply(BigDecimal.valueOf(product.cycle))
					.divide(BigDecimal.valueOf(36500), 2, RoundingMode.HALF_UP);
		}
	}

	/** An account record; biz 100 purchase, 200 recharge, 300 withdrawal, 400 term payback, 500 demand earnings. */
	public static final class Record {
		public final int id;
		public final User user;
		public final int biz;
		public final boolean out;
		public final BigDecimal money;
		public final String title;
		/** "text|id": the id is the buyId of a purchase or payback, the record's own id for a withdrawal. */
		public String memo;
		public final long time;
		/** Withdrawals only: 1 in progress, 2 done. */
		public int withdrawState;
		public long predictTime, finishTime;

		Record(int id, User user, int biz, boolean out, BigDecimal money, String title, String memo, long time) {
			this.id = id;
			this.user = user;
			this.biz = biz;
			this.out = out;
			this.money = money;
			this.title = title;
			this.memo = memo;
			this.time = time;
		}
	}

	public static final class Coupon {
		public final int id;
		public final String couponId, name, desc, sender, getType;
		public final User user;
		public final BigDecimal money, minMoney;
		public final int minCycle;
		public final boolean mixable;
		public final long addTime, deadTime;
		/** 0 to activate, 1 usable, 2 used. Expiry is computed from deadTime. */
		public int state;
		public String buyId = "";
		/** Invite rewards only: the invitee whose first purchase activates it. */
		public User invitee;

		Coupon(int id, String couponId, User user, String money, String minMoney, int minCycle, boolean mixable,
				String name, String desc, String sender, String getType, int state, long addTime, long deadTime) {
			this.id = id;
			this.couponId = couponId;
			this.user = user;
			this.money = new BigDecimal(money).setScale(2);
			this.minMoney = new BigDecimal(minMoney).setScale(2);
			this.minCycle = minCycle;
			this.mixable = mixable;
			this.name = name;
			this.desc = desc;
			this.sender = sender;
			this.getType = getType;
			this.state = state;
			this.addTime = addTime;
			this.deadTime = deadTime;
		}

		public boolean expired(long now) {
			return state != 2 && now > deadTime;
		}

		public boolean usable(long now) {
			return state == 1 && !expired(now);
		}
	}

	/** A message box row; user null is a system message (pushtype 0). action is the push action it was sent with. */
	public static final class Message {
		public final int id;
		public final User user;
		public final String title, alert, link, productId, productType, buyId, action;
		public final long time;

		Message(int id, User user, String title, String alert, String link, String productId, String productType,
				String buyId, String action, long time) {
			this.id = id;
			this.user = user;
			this.title = title;
			this.alert = alert;
			this.link = link;
			this.productId = productId;
			this.productType = productType;
			this.buyId = buyId;
			this.action = action;
			this.time = time;
		}
	}

	public static final class Notice {
		public final int id;
		public final String title, desc;
		public final long time;

		Notice(int id, String title, String desc, long time) {
			this.id = id;
			this.title = title;
			this.desc = desc;
			this.time = time;
		}
	}

	static final class Code {
		final String phone, purpose, code;
		final long time;
		boolean used;

		Code(String phone, String purpose, String code, long time) {
			this.phone = phone;
			this.purpose = purpose;
			this.code = code;
			this.time = time;
		}
	}

	static final class Session {
		final String token, appId;
		final User user;

		Session(String token, String appId, User user) {
			this.token = token;
			this.appId = appId;
			this.user = user;
		}
	}

	/** A card binding waiting for its SMS code (fillInfoCheck.go, then confirmBindUser.go). */
	static final class PendingBind {
		final String requestNo;
		final User user;
		final Card card;
		final String realName, idCard;

		PendingBind(String requestNo, User user, Card card, String realName, String idCard) {
			this.requestNo = requestNo;
			this.user = user;
			this.card = card;
			this.realName = realName;
			this.idCard = idCard;
		}
	}

	/** A recharge waiting for its SMS code (getcheckyzm.go, then addmoney.go). */
	static final class PendingCharge {
		final String applyId, token;
		final User user;
		final String amount, cardNo, bankCode, phone;

		PendingCharge(String applyId, String token, User user, String amount, String cardNo, String bankCode,
				String phone) {
			this.applyId = applyId;
			this.token = token;
			this.user = user;
			this.amount = amount;
			this.cardNo = cardNo;
			this.bankCode = bankCode;
			this.phone = phone;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Product> products = new ArrayList<Product>();
	public final List<Holding> holdings = new ArrayList<Holding>();
	public final List<Record> records = new ArrayList<Record>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Notice> notices = new ArrayList<Notice>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final List<Code> codes = new ArrayList<Code>();
	final Map<String, PendingBind> binds = new HashMap<String, PendingBind>();
	final Map<String, PendingCharge> charges = new HashMap<String, PendingCharge>();
	/** Upgrade that start.go offers to older app versions; version 0 offers none. */
	public int upgradeVersion;
	public String upgradeType = "2", upgradeContent = "";
	/** The bank (by code) queryBankName.go names but answers as not supported; "" for none. */
	public String unsupportedBank = "";
	/** Tests only: the next answer on this path keeps its body but fails with code -1 and failDesc. */
	public String failPath, failDesc = "系统繁忙";
	/** Tests only: when set, product rows send this ratescope, term holding rows this cycle and end date. */
	public String rateScope, holdingCycle, holdingEnd;
	/** Where start.go says the certificate is; only "/ssl/cert.cer" is served. */
	public String certPath = "/ssl/cert.cer";

	final String base;
	private final SecureRandom random = new SecureRandom();
	private long dayOffset;
	private LocalDate lastDay;
	private int nextId = 1000;

	State(String base) {
		this.base = base;
		this.lastDay = today();
		seed();
	}

	// ---- time ----

	/** The server's own clock: real time moved on by the days advanceDays added. */
	public long now() {
		return System.currentTimeMillis() + dayOffset * DAY;
	}

	public LocalDate today() {
		return day(now());
	}

	static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static long startOf(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String fmt(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** The timed-sale times, which the app parses as GMT+08:00. */
	static String fmtGmt8(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(new Date(time));
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Moves the server's day on by n days, accruing earnings for each day passed. */
	public void advanceDays(int n) {
		dayOffset += n;
		catchUp();
	}

	/** Accrues each day between the last one accrued and today; called before every answer. */
	void catchUp() {
		LocalDate today = today();
		while (lastDay.isBefore(today)) {
			accrue(lastDay);
			lastDay = lastDay.plusDays(1);
			settle(lastDay);
		}
	}

	private void accrue(LocalDate d) {
		long at = startOf(d.plusDays(1)) + 5000;
		for (Holding h : holdings) {
			if (h.state == 2 || d.isBefore(h.start) || !d.isBefore(h.end))
				continue;
			BigDecimal e = h.amount.multiply(h.product.rate).divide(BigDecimal.valueOf(36500), 2, RoundingMode.HALF_UP);
			h.earned = h.earned.add(e);
			h.daily.put(d, e);
			h.state = 1;
			h.user.termIncome.merge(d, e, BigDecimal::add);
		}
		for (User u : users.values()) {
			if (day(u.regTime).isAfter(d))
				continue;
			BigDecimal e = u.balance.multiply(DEMAND_RATE).divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN);
			u.demandIncome.put(d, e);
			if (e.signum() > 0) {
				u.balance = u.balance.add(e);
				record(u, 500, false, e, "活期收益", "活期收益|" + d, at);
			}
		}
	}

	private void settle(LocalDate d) {
		long at = startOf(d) + 6000;
		for (Holding h : holdings) {
			if (h.state != 2 && !h.end.isAfter(d)) {
				h.state = 2;
				h.settled = d;
				BigDecimal back = h.amount.add(h.earned);
				h.user.balance = h.user.balance.add(back);
				record(h.user, 400, false, back, "到期回款", h.product.name + "|" + h.id, at);
				message(h.user, "产品到期", "您购买的" + h.product.name + "已到期，本息" + money(back) + "元已转入余额", "",
						h.product.id, String.valueOf(h.product.type), String.valueOf(h.id),
						"com.jalrovex.finance.PRODUCT_FINISH", at);
			}
		}
		for (Record r : records) {
			if (r.biz == 300 && r.withdrawState == 1 && !day(r.predictTime).isAfter(d)) {
				r.withdrawState = 2;
				r.finishTime = Math.max(r.predictTime, at);
			}
		}
	}

	// ---- ids, codes, sessions ----

	int nextId() {
		return ++nextId;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private String randomCode(String alphabet, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	/** Issues an SMS code for phone and purpose, logs it as "sent", and returns it. */
	String issueCode(String phone, String purpose) {
		Code c = new Code(phone, purpose, randomCode("0123456789", 6), System.currentTimeMillis());
		codes.add(c);
		System.out.println("[stub server] SMS to " + phone + " (" + purpose + "): " + c.code);
		return c.code;
	}

	/** The newest code issued for the phone (any purpose), or null. */
	public String lastCode(String phone) {
		Code c = newest(phone);
		return c == null ? null : c.code;
	}

	String lastPurpose(String phone, String fallback) {
		Code c = newest(phone);
		return c == null ? fallback : c.purpose;
	}

	private Code newest(String phone) {
		for (int i = codes.size() - 1; i >= 0; i--)
			if (codes.get(i).phone.equals(phone))
				return codes.get(i);
		return null;
	}

	/** Checks the newest code for phone and purpose; consume marks it used. */
	void checkCode(String phone, String purpose, String code, boolean consume) {
		if (code == null || code.trim().isEmpty())
			throw new StubServer.Fail("-1", "请输入验证码");
		Code last = null;
		for (Code c : codes)
			if (c.phone.equals(phone) && c.purpose.equals(purpose))
				last = c;
		if (last == null)
			throw new StubServer.Fail("-1", "请先获取验证码");
		if (last.used || System.currentTimeMillis() - last.time > CODE_TTL)
			throw new StubServer.Fail("-1", "验证码已过期，请重新获取");
		if (!last.code.equals(code.trim()))
			throw new StubServer.Fail("-1", "验证码错误");
		if (consume)
			last.used = true;
	}

	/** The phone whose live code of that purpose is this code (for code checks that name no phone). */
	String phoneOfCode(String purpose, String code) {
		for (int i = codes.size() - 1; i >= 0; i--) {
			Code c = codes.get(i);
			if (c.purpose.equals(purpose) && c.code.equals(code) && !c.used)
				return c.phone;
		}
		return null;
	}

	/** Opens a session for the user: [token, appId]. */
	public String[] login(String phone) {
		User u = users.get(phone);
		if (u == null)
			throw new IllegalArgumentException("unknown phone " + phone);
		Session s = new Session(randomHex(16), randomHex(8), u);
		sessions.put(s.token, s);
		return new String[] {s.token, s.appId};
	}

	/** Ends every session of the user, so the next call answers "用户未登录". */
	public void expireSessions(String phone) {
		sessions.values().removeIf(s -> s.user.phone.equals(phone));
	}

	User sessionUser(String token, String appId) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null || (appId != null && !appId.isEmpty() && !appId.equals(s.appId)))
			return null;
		return s.user;
	}

	// ---- users ----

	public static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The login digest the app sends for a password (LoginRequest: md5 of password + salt). */
	public static String pwdDigest(String password) {
		return md5(password + PWD_SALT);
	}

	public User user(String phone) {
		return users.get(phone);
	}

	User userByInviteCode(String code) {
		for (User u : users.values())
			if (u.inviteCode.equalsIgnoreCase(code))
				return u;
		return null;
	}

	/** Creates a user with the new-user coupon, and the inviter's reward when invited (null for none). */
	public User addUser(String phone, String password, User inviter) {
		String code;
		do {
			code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
		} while (userByInviteCode(code) != null);
		User u = new User(nextId(), phone, pwdDigest(password), code, now());
		u.inviter = inviter;
		users.put(phone, u);
		long now = now();
		coupon(u, "C01", "20", "1000", 30, true, "新手礼券", "投资30天及以上产品满1000元可用", "系统", "1", 1, now);
		message(u, "注册成功", "欢迎加入！20元新手礼券已发放至您的账户", "", "", "", "",
				"com.jalrovex.finance.ACTION_NOTIFICATION", now);
		if (inviter != null) {
			coupon(inviter, "C02", "10", "500", 0, true, "邀请奖励礼券", "好友" + mask(phone) + "首次投资后激活，投资满500元可用",
					mask(phone), "2", 0, now).invitee = u;
			message(inviter, "邀请奖励", "好友" + mask(phone) + "已通过您的邀请码注册，10元礼券待激活", "", "", "", "",
					"com.jalrovex.finance.LIQUAN_EXPIRE", now);
		}
		return u;
	}

	public User addUser(String phone, String password) {
		return addUser(phone, password, null);
	}

	public void setBalance(String phone, String amount) {
		users.get(phone).balance = new BigDecimal(amount).setScale(2);
	}

	/** Binds a card as confirmBindUser.go does; bankCode null looks it up from the card number. */
	public Card bindCard(String phone, String realName, String idCard, String cardNo, String bankPhone, String bankCode) {
		User u = users.get(phone);
		String[] bank = bankCode == null ? bankOfCard(cardNo) : bank(bankCode);
		Card c = new Card(bank, cardNo, bankPhone);
		u.card = c;
		u.realName = realName;
		u.idCard = idCard;
		return c;
	}

	public void setPayPassword(String phone, String asSent) {
		users.get(phone).payPwd = asSent;
	}

	public void setRiskLevel(String phone, String level) {
		users.get(phone).riskLevel = level;
	}

	public void setUpgrade(int version, String type, String content) {
		upgradeVersion = version;
		upgradeType = type;
		upgradeContent = content;
	}

	static String mask(String phone) {
		return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	static String[] bank(String code) {
		for (String[] b : BANKS)
			if (b[0].equalsIgnoreCase(code))
				return b;
		return null;
	}

	static String[] bankOfCard(String cardNo) {
		if (cardNo == null)
			return null;
		for (String[] b : BANKS)
			for (int i = 4; i < b.length; i++)
				if (cardNo.startsWith(b[i]))
					return b;
		return null;
	}

	String bankLogo(String code) {
		return base + "/img/bank/" + code + ".png";
	}

	// ---- records, coupons, messages ----

	public Record record(User u, int biz, boolean out, BigDecimal money, String title, String memo, long time) {
		Record r = new Record(nextId(), u, biz, out, money.setScale(2, RoundingMode.HALF_UP), title, memo, time);
		records.add(r);
		return r;
	}

	public Coupon coupon(User u, String couponId, String money, String minMoney, int minCycle, boolean mixable, String name,
			String desc, String sender, String getType, int state, long addTime) {
		Coupon c = new Coupon(nextId(), couponId, u, money, minMoney, minCycle, mixable, name, desc, sender, getType,
				state, addTime, startOf(day(addTime).plusDays(30)) - 1000);
		coupons.add(c);
		return c;
	}

	Message message(User u, String title, String alert, String link, String productId, String productType,
			String buyId, String action, long time) {
		Message msg = new Message(nextId(), u, title, alert, link, productId, productType, buyId, action, time);
		messages.add(msg);
		return msg;
	}

	public List<Coupon> couponsOf(User u) {
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : coupons)
			if (c.user == u)
				list.add(c);
		return list;
	}

	public List<Holding> holdingsOf(User u) {
		List<Holding> list = new ArrayList<Holding>();
		for (Holding h : holdings)
			if (h.user == u)
				list.add(h);
		return list;
	}

	public List<Record> recordsOf(User u) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : records)
			if (r.user == u)
				list.add(r);
		return list;
	}

	public Product product(String id) {
		for (Product p : products)
			if (p.id.equals(id))
				return p;
		return null;
	}

	Holding holding(String id) {
		for (Holding h : holdings)
			if (String.valueOf(h.id).equals(id))
				return h;
		return null;
	}

	BigDecimal onInvest(User u) {
		BigDecimal sum = ZERO;
		for (Holding h : holdingsOf(u))
			if (h.state != 2)
				sum = sum.add(h.amount);
		return sum;
	}

	BigDecimal unpaidEarnings(User u) {
		BigDecimal sum = ZERO;
		for (Holding h : holdingsOf(u))
			if (h.state != 2)
				sum = sum.add(h.earned);
		return sum;
	}

	static BigDecimal sum(Map<LocalDate, BigDecimal> m) {
		BigDecimal s = ZERO;
		for (BigDecimal v : m.values())
			s = s.add(v);
		return s;
	}

	/** The amount of day d in a by-day map, zero when the day has none. */
	static BigDecimal amountOn(Map<LocalDate, BigDecimal> byDay, LocalDate d) {
		BigDecimal v = byDay.get(d);
		return v == null ? ZERO : v;
	}

	// ---- seed ----

	private void seed() {
		long t0 = now();
		long hour = 3600 * 1000L;
		// id, name, bank, cycle, rate, subsidy, total, sold, min, step, upper, perUser, buyers, deadline, sale window
		products.add(new Product("P1001", "新手专享7天", "CMB", 7, "10.00", "2.00", 1000000, 235000, 100, 100, 10000, 10000,
				612, t0 + 30 * DAY, 0, 0, "新手体验", "1", true, "新手", t0 - 20 * DAY));
		String[] banks = {"ICBC", "CCB", "ABC", "BOC", "CMB", "CMBC"};
		String[] fields = {"消费金融", "企业贷款", "供应链金融", "票据理财"};
		int[][] groups = {{30, 6, 600}, {90, 6, 700}, {180, 4, 800}, {365, 4, 900}};
		int n = 0;
		for (int[] group : groups) {
			for (int i = 1; i <= group[1]; i++) {
				n++;
				String id = "P" + (group[0] == 30 ? 2 : group[0] == 90 ? 3 : group[0] == 180 ? 4 : 5) + "00" + i;
				int min = group[0] == 365 ? 10000 : (i % 2 == 0 ? 1000 : 100);
				int step = group[0] == 365 ? 1000 : 100;
				long total = (long) (200 + 150 * i) * 10000;
				long sold = total * ((i * 17) % 80) / 100 / step * step;
				String rate = new BigDecimal(group[2] + 10 * i).divide(BigDecimal.valueOf(100)).setScale(2).toPlainString();
				String subsidy = i == 3 ? "0.50" : "0.00";
				long deadline = t0 + (10 + 3 * i) * DAY;
				long saleStart = 0, saleEnd = 0;
				String name = (group[0] <= 90 ? "稳盈" : "丰盈") + group[0] + "天-0" + i + "期";
				if (group[0] == 30 && i == 4) {
					sold = total;
					name = name + "(已售罄)";
				} else if (group[0] == 30 && i == 5) {
					deadline = t0 - DAY;
				} else if (group[0] == 30 && i == 6) {
					saleStart = t0 - hour;
					saleEnd = t0 + 2 * hour;
					name = "限时抢购30天-A";
				} else if (group[0] == 90 && i == 6) {
					saleStart = t0 + 10 * 60 * 1000L;
					saleEnd = saleStart + 2 * hour;
					name = "限时抢购90天-B";
				}
				products.add(new Product(id, name, banks[n % banks.length], group[0], rate, subsidy, total, sold, min,
						step, 1000000, 0, (int) (sold / 3000) + i, deadline, saleStart, saleEnd,
						fields[n % fields.length], i % 3 == 0 ? "2" : "1", i == 2, i == 2 ? "热" : "",
						t0 - (30 - n) * DAY));
			}
		}
		String[][] notes = {
				{"平台运营报告发布", "本月平台累计成交额再创新高，感谢您的信任与支持。"},
				{"银行卡限额调整公告", "部分银行单笔及单日支付限额有所调整，详见各银行说明。"},
				{"春节期间到账时间说明", "节假日期间取钱将顺延至节后第一个工作日到账。"},
				{"新手专享产品上线", "新注册用户可投资新手专享7天产品，年化收益10%。"},
				{"系统升级维护通知", "平台将于本周日凌晨进行系统升级，届时暂停服务2小时。"},
				{"邀请好友得礼券", "邀请好友注册并投资，即可获得10元礼券奖励。"},
				{"签到积分规则更新", "每日签到可得10积分，补签每天5积分。"},
				{"风险测评上线", "完成风险测评，了解适合您的理财产品。"},
				{"安全提示", "请勿向任何人透露您的短信验证码和交易密码。"},
				{"活期收益说明", "余额每日自动计息，次日到账。"},
				{"客服热线调整", "客服热线服务时间调整为每日9:00-21:00。"},
				{"APP新版本发布", "新版本优化了产品列表和支付流程。"},
				{"平台上线公告", "欢迎使用本平台，祝您投资愉快。"}};
		for (int i = 0; i < notes.length; i++)
			notices.add(new Notice(nextId(), notes[i][0], notes[i][1], t0 - i * 2 * DAY - i * hour));
		String[][] systemMessages = {
				{"新品上线", "限时抢购90天-B即将开抢", "", "P3006", "5", "com.jalrovex.finance.PRODUCT_SUGGEST"},
				{"精选推荐", "丰盈365天-02期收益稳健", "", "P5002", "1", "com.jalrovex.finance.PRODUCT_SUGGEST"},
				{"活动通知", "邀请好友赢礼券活动进行中", "/static/activity.html", "", "", "com.jalrovex.finance.BANNER_PUSH"},
				{"平台公告", "平台运营报告发布", "/notice/" + notices.get(0).id + ".html", "", "", "com.jalrovex.finance.BANNER_PUSH"},
				{"温馨提示", "请完成风险测评", "", "", "", "com.jalrovex.finance.ACTION_NOTIFICATION"}};
		for (int i = 0; i < 12; i++) {
			String[] s = systemMessages[i % systemMessages.length];
			message(null, s[0], s[1], s[2], s[3], s[4], "", s[5], t0 - i * DAY - 2 * hour);
		}
	}
}
