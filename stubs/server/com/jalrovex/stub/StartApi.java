// Stand-in of the app's server: /trade/start.go (start image, upgrade, home items, new income, QQ numbers, certificate).
package com.jalrovex.stub;

import java.io.File;
import java.nio.file.Files;

import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class StartApi {
	static final int START_IMAGE_VERSION = 20;

	private StartApi() {
	}

	static void register(StubServer s) {
		s.api("/trade/start.go", StartApi::start);
	}

	/** Fields pversion, aversion, sslv; answers as StartRequest.parseResponse reads them. */
	static Xml start(Req r) {
		State st = r.st;
		State.User u = r.optUser();
		Xml x = Xml.ok();
		x.el("image", "version", START_IMAGE_VERSION, "path", st.base + "/img/start.png");
		if (st.upgradeVersion > r.num("aversion", Integer.MAX_VALUE))
			x.el("app", "type", st.upgradeType, "content", st.upgradeContent, "appversion", st.upgradeVersion,
					"url", st.base + "/download/app.apk");
		long now = st.now();
		State.Product snap = null;
		for (State.Product p : st.products)
			if (p.type == 5 && p.saleEnd > now && (snap == null || p.saleStart < snap.saleStart))
				snap = p;
		int pos = 0;
		if (snap != null)
			x.el("pitem", "type", "0", "pos", "top", "action", "native", "tag", "限时抢购", "imgurl",
					st.base + "/img/banner/snap.png", "title", snap.name, "desc", "年化" + State.money(snap.rate) + "%",
					"pdid", snap.id, "purl", "", "csalebdate", State.fmtGmt8(snap.saleStart), "csaleedate",
					State.fmtGmt8(snap.saleEnd));
		State.Product best = null;
		for (State.Product p : st.products)
			if (p.type == 1 && "1".equals(p.saleState(now)) && p.cycle > 7 && (best == null || p.rate.compareTo(best.rate) > 0))
				best = p;
		State.Product fresh = st.product("P1001");
		for (State.Product p : new State.Product[] {fresh, best})
			if (p != null)
				x.el("pitem", "type", "1", "pos", ++pos % 2 == 0 ? "bottom" : "top", "action", "native", "tag",
						p.recommendDesc.isEmpty() ? "精选" : p.recommendDesc, "imgurl", st.base + "/img/banner/" + p.id + ".png",
						"title", p.name, "desc", "年化" + State.money(p.rate) + "%，" + p.cycle + "天", "pdid", p.id, "purl", "");
		x.el("pitem", "type", "2", "pos", "bottom", "action", "web", "tag", "活动", "imgurl",
				st.base + "/img/banner/invite.png", "title", "邀请好友得礼券", "desc", "每邀请一位好友投资得10元礼券",
				"pdid", "", "purl", st.base + "/static/activity.html");
		if (u != null)
			x.el("income", "newincome", State.money(IncomeApi.yesterdayTotal(st, u)));
		x.el("qq", "number", "800012345");
		x.el("qq", "number", "800067890");
		File cert = new File(StubServer.CERT_FILE);
		if (cert.isFile()) {
			try {
				x.el("cert", "ver", "1", "src", st.base + st.certPath, "md5", State.md5(Files.readAllBytes(cert.toPath())));
			} catch (Exception e) {
				System.out.println("[stub server] cannot read " + cert + ": " + e);
			}
		}
		return x;
	}
}
