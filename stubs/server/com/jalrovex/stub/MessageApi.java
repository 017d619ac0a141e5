// Stand-in of the app's server: the message box (system and personal) and the notices.
package com.jalrovex.stub;

import java.util.ArrayList;
import java.util.List;

import com.jalrovex.stub.StubServer.Req;
import com.jalrovex.stub.StubServer.Xml;

final class MessageApi {
	private MessageApi() {
	}

	static void register(StubServer s) {
		s.api("/user/pushInfoBox.go", MessageApi::messages);
		s.api("/trade/gonggao.go", MessageApi::notices);
	}

	/** pushInfoBox.go: pushtype 0 system (no login needed), 1 the user's own; pn, ps; newest first. */
	static Xml messages(Req r) {
		boolean personal = "1".equals(r.get("pushtype"));
		State.User u = personal ? r.user() : null;
		List<State.Message> list = new ArrayList<State.Message>();
		for (State.Message m : r.st.messages)
			if (m.user == u)
				list.add(m);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().rows(pn, ps, list.size());
		for (State.Message m : StubServer.page(list, pn, ps))
			x.el("row", "cpushid", m.id, "ipushtype", personal ? "1" : "0", "cdeviceid", "", "cchannels", "", "calert",
					m.alert, "istate", "1", "cadddate", State.fmt(m.time), "cpushdate", State.fmt(m.time), "cuid",
					u == null ? "" : String.valueOf(u.id), "cuserid", u == null ? "" : u.phone, "cproductid", m.productId,
					"csourceid", "", "ctitle", m.title, "cpresettime", "", "igrouppushtype", personal ? "1" : "0", "clink",
					m.link, "iproducttype", m.productType, "cappid", "", "ibuyid", m.buyId, "caction", m.action);
		return x;
	}

	/** gonggao.go: pn, ps; the pagelist element and the notice rows, newest first. */
	static Xml notices(Req r) {
		List<State.Notice> list = new ArrayList<State.Notice>(r.st.notices);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		int pn = r.pn(), ps = r.ps(10);
		Xml x = Xml.ok().el("pagelist", "totalsize", list.size(), "totalpage", (list.size() + ps - 1) / ps, "pageno", pn);
		for (State.Notice n : StubServer.page(list, pn, ps))
			x.el("row", "aid", n.id, "arcurl", r.st.base + "/notice/" + n.id + ".html", "ntitle", n.title, "description",
					n.desc, "ndate", State.fmt(n.time).substring(0, 10));
		return x;
	}
}
