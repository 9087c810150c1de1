/*
 * Stand-in for the company's agent web service, which cannot be had here: the SOAP *.asmx
 * methods the app calls (answered as .NET DataSets), the push registration page, soft-copy PDFs,
 * agent photos and video thumbnails. It works on its own H2 data (MSSQLServer mode), loaded from
 * seed.sql at start. HTTPS on 443 and HTTP on 80, on 127.0.0.1 only.
 *
 * Run: java -cp <test classes>:<h2 jar> stubs.AgentServiceServer <keystore.p12> <seed.sql>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AgentServiceServer {
	private static final String DB_URL =
			"jdbc:h2:mem:agentservice;MODE=MSSQLServer;IGNORECASE=TRUE;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
	private static final int PAGE_SIZE = 15;
	private static final int ACTIVITIES = 15;

	public static void main(String[] args) throws Exception {
		char[] password = "changeit".toCharArray();
		try (Connection db = connect(); Statement st = db.createStatement()) {
			st.execute("RUNSCRIPT FROM '" + args[1].replace("'", "''") + "'");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", new Handler());
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		System.out.println("Agent service stand-in listening on 127.0.0.1:443 and :80");
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(DB_URL, "sa", "");
	}

	private static class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			try {
				if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(".asmx")) {
					soap(exchange);
				} else if (path.equals("/push/apns.aspx")) {
					send(exchange, 200, "text/plain", register(query(exchange)).getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/softcopy/") && path.endsWith(".pdf")) {
					byte[] pdf = softCopy(path.substring(10, path.length() - 4));
					send(exchange, pdf == null ? 404 : 200, "application/pdf", pdf == null ? new byte[0] : pdf);
				} else if (path.startsWith("/photos/")) {
					send(exchange, 200, "image/png", image("png", new Color(0x4A90D9)));
				} else if (path.startsWith("/vi/") && path.endsWith("/default.jpg")) {
					send(exchange, 200, "image/jpeg", image("jpg", new Color(0xF57C00)));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// ---- SOAP ------------------------------------------------------------------------------

	private static void soap(HttpExchange exchange) throws IOException {
		String method = "", namespace = "";
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement();
			Element call = firstChild(firstChild(envelope));
			method = call.getLocalName();
			namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			reply = dataSet(method, namespace, dispatch(method, params));
		} catch (Exception e) {
			status = 500;
			reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		}
		send(exchange, status, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstChild(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Not a SOAP request");
	}

	/** The rows as the Result of a .NET DataSet: a schema, then a diffgram of Table rows. */
	private static String dataSet(String method, String namespace, List<Map<String, Object>> rows) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append('<').append(method).append("Response xmlns=\"").append(escape(namespace)).append("\">")
				.append('<').append(method).append("Result>")
				.append("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">")
				.append("<xs:element name=\"NewDataSet\"/></xs:schema>")
				.append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
		if (!rows.isEmpty()) {
			xml.append("<NewDataSet xmlns=\"\">");
			for (int i = 0; i < rows.size(); i++) {
				xml.append("<Table diffgr:id=\"Table").append(i + 1).append("\">");
				for (Map.Entry<String, Object> column : rows.get(i).entrySet()) {
					xml.append('<').append(column.getKey()).append('>')
							.append(escape(text(column.getValue())))
							.append("</").append(column.getKey()).append('>');
				}
				xml.append("</Table>");
			}
			xml.append("</NewDataSet>");
		}
		return xml.append("</diffgr:diffgram></").append(method).append("Result></").append(method)
				.append("Response></soap:Body></soap:Envelope>").toString();
	}

	private static String text(Object value) {
		// A null column is written as an empty element, whereas a .NET DataSet leaves that element
		// out of the row.
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) value);
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return String.valueOf(value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Map<String, Object>> dispatch(String method, Map<String, String> p) throws Exception {
		try (Connection db = connect()) {
			switch (method) {
			case "LoginByEmail":
				return login(db, p.get("Email"), p.get("Password"), p.get("pCompanyID"));
			case "ValidateToken":
				return rows(db, "SELECT a.agent_id, a.ag_name FROM TOKEN t JOIN AGENT a ON a.agent_id = t.agent_id"
						+ " WHERE t.token = ? AND a.company_id = ?", p.get("Token"), p.get("pCompanyID"));
			case "ExecSQLs":
				return execSql(db, p.get("pCompanyID"), p.get("sqlLine"));
			case "Record_List":
				return recordList(db, p.get("qModule"), page(p.get("qPage")), p.get("qSearchKey"), agentOf(db, p.get("Token")));
			case "Record_View":
				return recordView(db, p.get("qModule"), p.get("qID"), agentOf(db, p.get("Token")));
			case "Record_Add":
				return recordAdd(db, p, agentOf(db, p.get("Token")));
			case "getSoftcopy":
				return softCopies(db, p.get("pCompanyID"), p.get("recid"));
			default:
				throw new IllegalArgumentException("Unknown method " + method);
			}
		}
	}

	private static int page(String qPage) {
		return qPage == null || qPage.isEmpty() ? 0 : Integer.parseInt(qPage.trim());
	}

	private static List<Map<String, Object>> rows(Connection db, String sql, Object... params) throws SQLException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				return read(rs);
			}
		}
	}

	private static List<Map<String, Object>> read(ResultSet rs) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				row.put(meta.getColumnLabel(c), rs.getObject(c) instanceof java.sql.Date
						? new Date(rs.getDate(c).getTime()) : rs.getObject(c));
			}
			rows.add(row);
		}
		return rows;
	}

	/** The agent a token was issued to, or null for an unknown token. */
	private static Map<String, Object> agentOf(Connection db, String token) throws SQLException {
		List<Map<String, Object>> agent = rows(db, "SELECT a.* FROM TOKEN t JOIN AGENT a"
				+ " ON a.agent_id = t.agent_id WHERE t.token = ?", token);
		return agent.isEmpty() ? null : agent.get(0);
	}

	private static List<Map<String, Object>> login(Connection db, String email, String password, String company)
			throws SQLException {
		List<Map<String, Object>> agent = rows(db, "SELECT agent_id FROM AGENT WHERE ag_email = ?"
				+ " AND ag_password = ? AND company_id = ?", email, password, company);
		if (agent.isEmpty()) {
			return agent;
		}
		String token = UUID.randomUUID().toString();
		try (PreparedStatement st = db.prepareStatement("INSERT INTO TOKEN VALUES (?, ?)")) {
			st.setString(1, token);
			st.setObject(2, agent.get(0).get("agent_id"));
			st.executeUpdate();
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("MyMessage", token);
		return Collections.singletonList(row);
	}

	/** Runs the app's own SQL as it comes; a statement with no result set gives no rows. */
	private static List<Map<String, Object>> execSql(Connection db, String company, String sql) throws SQLException {
		if (rows(db, "SELECT company_id FROM COMPANY WHERE company_id = ?", company).isEmpty()) {
			return Collections.emptyList();
		}
		try (Statement st = db.createStatement()) {
			if (!st.execute(sql)) {
				return Collections.emptyList();
			}
			try (ResultSet rs = st.getResultSet()) {
				return read(rs);
			}
		}
	}

	private static List<Map<String, Object>> recordList(Connection db, String module, int page, String searchKey,
			Map<String, Object> agent) throws SQLException {
		if (agent == null) {
			return Collections.emptyList();
		}
		Object agentId = agent.get("agent_id");
		switch (module) {
		case "Policy":
			return rows(db, "SELECT * FROM VIEW_PolicyMasterFullWPosition WHERE agent_id = ?"
					+ " ORDER BY po_sub_date DESC, policy_id DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
					agentId, page * PAGE_SIZE, PAGE_SIZE);
		case "DailyActivity":
			List<Map<String, Object>> days = rows(db, "SELECT * FROM SAT_Activity WHERE agent_id = ?"
					+ " ORDER BY dateActivity DESC, sat_id DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
					agentId, page * PAGE_SIZE, PAGE_SIZE);
			List<Map<String, Object>> settings = settings(db, agent.get("company_id"));
			for (Map<String, Object> day : days) {
				day.put("aDayName", new SimpleDateFormat("EEEE", Locale.US).format((Date) day.get("dateActivity")));
				for (int i = 1; i <= ACTIVITIES; i++) {
					day.put("bmk" + i, settings.get(i - 1).get("benchmark"));
				}
				for (int i = 1; i <= ACTIVITIES; i++) {
					day.put("cn" + i, settings.get(i - 1).get("name"));
				}
			}
			return days;
		case "CALENDAR":
			return rows(db, "SELECT e.UniqueID, e.Type, e.StartDate, e.EndDate, e.AllDay, e.Subject, e.Location,"
					+ " e.Status, e.Label, e.ReminderInfo, e.Description FROM CALENDAR_Event e"
					+ " JOIN AGENT a ON a.agent_id = e.agent_id WHERE e.agent_id = ? AND a.company_id = ?"
					+ " ORDER BY e.StartDate", searchKey, agent.get("company_id"));
		default:
			throw new IllegalArgumentException("Unknown module " + module);
		}
	}

	private static List<Map<String, Object>> settings(Connection db, Object company) throws SQLException {
		return rows(db, "SELECT name, benchmark FROM ACTIVITY_Setting WHERE company_id = ? ORDER BY col_no", company);
	}

	private static List<Map<String, Object>> recordView(Connection db, String module, String id,
			Map<String, Object> agent) throws SQLException {
		if (agent == null) {
			return Collections.emptyList();
		}
		switch (module) {
		case "Policy":
			return rows(db, "SELECT * FROM VIEW_PolicyMasterFullWPosition WHERE policy_id = ? AND agent_id = ?",
					id, agent.get("agent_id"));
		case "Dashboard":
			return dashboard(db, id, agent.get("company_id"));
		case "Summary_ByWeek":
		case "Summary_ByMonth":
			return summary(db, module.endsWith("Week"), id, agent);
		default:
			throw new IllegalArgumentException("Unknown module " + module);
		}
	}

	/** Cases, premium (FYP) and annual premium (AFYP) of the agent's policies, this month and year. */
	private static List<Map<String, Object>> dashboard(Connection db, String agentId, Object company)
			throws SQLException {
		List<Map<String, Object>> agent = rows(db, "SELECT ag_name, ag_profilepic FROM AGENT"
				+ " WHERE agent_id = ? AND company_id = ?", agentId, company);
		if (agent.isEmpty()) {
			return agent;
		}
		Calendar now = Calendar.getInstance();
		int cases[] = new int[2];
		BigDecimal[] fyp = { BigDecimal.ZERO, BigDecimal.ZERO }, afyp = { BigDecimal.ZERO, BigDecimal.ZERO };
		for (Map<String, Object> policy : rows(db, "SELECT po_sub_date, premium, annual FROM"
				+ " VIEW_PolicyMasterFullWPosition WHERE agent_id = ?", agentId)) {
			Calendar date = Calendar.getInstance();
			date.setTime((Date) policy.get("po_sub_date"));
			if (date.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
				continue;
			}
			for (int p = date.get(Calendar.MONTH) == now.get(Calendar.MONTH) ? 0 : 1; p < 2; p++) {
				cases[p]++;
				fyp[p] = fyp[p].add((BigDecimal) policy.get("premium"));
				afyp[p] = afyp[p].add((BigDecimal) policy.get("annual"));
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>(agent.get(0));
		String[] period = { "mtd", "ytd" };
		for (int p = 0; p < 2; p++) {
			row.put("case_" + period[p], cases[p]);
			row.put("fyp_" + period[p], fyp[p].setScale(2));
			row.put("afyp_" + period[p], afyp[p].setScale(2));
		}
		return Collections.singletonList(row);
	}

	/**
	 * Totals done and totals of benchmark over the agent's days of one week (yyyyWW, the week's
	 * year and weeks as the app's US calendar counts them) or month (yyyyMM), five activities a row.
	 */
	private static List<Map<String, Object>> summary(Connection db, boolean byWeek, String id,
			Map<String, Object> agent) throws SQLException {
		int year = Integer.parseInt(id.substring(0, 4));
		int number = Integer.parseInt(id.substring(4));
		List<Map<String, Object>> settings = settings(db, agent.get("company_id"));
		long[] done = new long[ACTIVITIES];
		int days = 0;
		for (Map<String, Object> day : rows(db, "SELECT * FROM SAT_Activity WHERE agent_id = ?", agent.get("agent_id"))) {
			Calendar date = Calendar.getInstance(Locale.US);
			date.setTime((Date) day.get("dateActivity"));
			int dayNumber = byWeek ? date.get(Calendar.WEEK_OF_YEAR) : date.get(Calendar.MONTH) + 1;
			int dayYear = byWeek ? date.getWeekYear() : date.get(Calendar.YEAR);
			if (dayYear == year && dayNumber == number) {
				days++;
				for (int i = 0; i < ACTIVITIES; i++) {
					done[i] += ((Number) day.get(String.format("column%02d", i + 1))).longValue();
				}
			}
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int r = 0; r < 3; r++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int k = 1; k <= 5; k++) {
				Map<String, Object> setting = settings.get(r * 5 + k - 1);
				row.put("RatioName" + k, setting.get("name"));
				row.put("RatioData" + k, done[r * 5 + k - 1]);
				row.put("Benchmark" + k, ((Number) setting.get("benchmark")).longValue() * days);
			}
			row.put("Year", year);
			row.put("Month", number);
			result.add(row);
		}
		return result;
	}

	private static List<Map<String, Object>> recordAdd(Connection db, Map<String, String> p, Map<String, Object> agent)
			throws SQLException {
		if (agent == null || !"DailyActivity".equals(p.get("qModule"))) {
			return Collections.emptyList();
		}
		StringBuilder sql = new StringBuilder("INSERT INTO SAT_Activity (agent_id, dateActivity, dateCreated");
		for (int i = 1; i <= ACTIVITIES; i++) {
			sql.append(String.format(", column%02d", i));
		}
		sql.append(") VALUES (?, ?, CURRENT_TIMESTAMP").append(", ?".repeat(ACTIVITIES)).append(')');
		try (PreparedStatement st = db.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			st.setObject(1, agent.get("agent_id"));
			st.setDate(2, java.sql.Date.valueOf(p.get("dateActivity").trim()));
			for (int i = 1; i <= ACTIVITIES; i++) {
				st.setInt(i + 2, Integer.parseInt(p.get(String.format("column%02d", i)).trim()));
			}
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				keys.next();
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("sat_id", keys.getInt(1));
				return Collections.singletonList(row);
			}
		}
	}

	private static List<Map<String, Object>> softCopies(Connection db, String company, String policyId)
			throws SQLException {
		return rows(db, "SELECT d.Name, 'https://www.smartagent.example/softcopy/' || d.doc_id || '.pdf'"
				+ " AS AbsoluteFilePath FROM POLICY_Document d"
				+ " JOIN VIEW_PolicyMasterFullWPosition p ON p.policy_id = d.policy_id"
				+ " JOIN AGENT a ON a.agent_id = p.agent_id WHERE d.policy_id = ? AND a.company_id = ?"
				+ " ORDER BY d.doc_id", policyId, company);
	}

	// ---- Plain GETs --------------------------------------------------------------------------

	private static String register(Map<String, String> q) throws SQLException {
		if (!"register".equals(q.get("task"))) {
			return "unknown task";
		}
		try (Connection db = connect(); PreparedStatement st = db.prepareStatement("INSERT INTO PUSH_Registration"
				+ " (clientid, devicetoken, deviceuid, devicename, devicemodel, deviceversion, appname, appversion,"
				+ " companyid, dateCreated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)")) {
			String[] keys = { "clientid", "devicetoken", "deviceuid", "devicename", "devicemodel",
					"deviceversion", "appname", "appversion", "companyid" };
			for (int i = 0; i < keys.length; i++) {
				st.setString(i + 1, q.get(keys[i]));
			}
			st.executeUpdate();
		}
		return "registered";
	}

	/** A one-page PDF naming the document, or null when there is no such document. */
	private static byte[] softCopy(String docId) throws SQLException {
		List<Map<String, Object>> doc;
		try (Connection db = connect()) {
			doc = rows(db, "SELECT Name FROM POLICY_Document WHERE CAST(doc_id AS VARCHAR) = ?", docId);
		}
		if (doc.isEmpty()) {
			return null;
		}
		String title = String.valueOf(doc.get(0).get("Name")).replace("\\", "").replace("(", "").replace(")", "");
		String content = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A small solid image. */
	private static byte[] image(String format, Color color) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
