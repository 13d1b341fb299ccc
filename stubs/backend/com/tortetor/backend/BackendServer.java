package com.tortetor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's web service, for tests and local runs: answers GET
 * appservice/ServiceAndroid.svc/&lt;Method&gt;?k=v (or a POST with k=v as a form body) with JSON computed from an in-memory state
 * seeded from a small text file (seed.txt), and serves the profile and gallery images
 * (Membership/profile_pics/&lt;id&gt;.jpg, EventGallery/&lt;name&gt;) from placeholder PNGs in
 * images/ next to the seed file. Unknown paths and methods answer 404, a missing or malformed
 * parameter 400. Own code, written from the app's callers.
 */
public class BackendServer implements HttpHandler {

	static final String SERVICE = "/appservice/ServiceAndroid.svc/";
	static final String PHOTOS = "/Membership/profile_pics/";
	static final String GALLERY = "/EventGallery/";
	// The app parses these with SimpleDateFormat and English month names.
	static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US);
	static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("dd MMM", Locale.US);
	static final DateTimeFormatter PROFILE_BIRTHDAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
	static final DateTimeFormatter POST_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mma", Locale.US);

	static class Member {
		int id, isMember, profileFlag, picFlag, emailFlag;
		String email, password, name, org, position = "", homeTown = "", address = "", pin = "",
				companyEmail = "", image = "", mobile = "", token = "", phoneType = "";
		LocalDate birthday;
	}

	static class Event {
		int id, chapter;
		String name, place, text, image;
		LocalDate date;
	}

	static class Post {
		int id, author;
		String title, text;
		boolean isPrivate;
		List<Integer> members = new ArrayList<Integer>();
		Set<Integer> likes = new HashSet<Integer>();
		LocalDateTime date;
	}

	static class Comment {
		int id, post, user;
		String text;
		LocalDateTime date;
	}

	/** A reply other than 200: 400 for a bad request, 404 for an unknown method or file, 500 for failNext. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private HttpServer server;
	private File imageDir;
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	private final List<String> uris = new ArrayList<String>();

	private final TreeMap<Integer, Member> members = new TreeMap<Integer, Member>();
	private final Set<String> contacts = new HashSet<String>();
	private final List<int[]> requests = new ArrayList<int[]>();
	private final List<String[]> chapters = new ArrayList<String[]>();
	private final List<Event> events = new ArrayList<Event>();
	private final List<String[]> media = new ArrayList<String[]>();
	private final List<String[]> directory = new ArrayList<String[]>();
	private final List<String> banners = new ArrayList<String>();
	private final TreeMap<Integer, Post> posts = new TreeMap<Integer, Post>();
	private final List<Comment> comments = new ArrayList<Comment>();
	/** Sent mails, messages and membership requests, kept as received. */
	private final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final List<Integer> membershipRequests = new ArrayList<Integer>();
	/** Who last listed his requests: AcceptRequest names only the sender. */
	private int lastRequestReader;
	/** A test names a method here to have its next request answer 500; the request clears it. */
	public volatile String failNext;
	/** Bodies that answer the next request of a method instead of the state (a broken reply, for tests). */
	private final Map<String, String> once = new HashMap<String, String>();

	public static void main(String[] args) {
		BackendServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/backend/seed.txt");
		System.out.println("http://127.0.0.1:" + s.port() + "/");
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) with the state read from seedFile. */
	public static BackendServer start(int port, String seedFile) {
		BackendServer s = new BackendServer();
		try {
			File seed = new File(seedFile);
			s.load(Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8));
			s.imageDir = new File(seed.getAbsoluteFile().getParentFile(), "images");
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The query parameters of every request received for that web-service method, in order. */
	public synchronized List<Map<String, String>> received(String method) {
		List<Map<String, String>> list = received.get(method);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** The URI (path and query) of every web-service request received, in order. */
	public synchronized List<String> uris() {
		return new ArrayList<String>(uris);
	}

	/** The next request of that web-service method gets this body, with code 200. */
	public synchronized void answerOnce(String method, String body) {
		once.put(method, body);
	}

	// ---- seed file ----

	private void load(List<String> lines) {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			String kind = f[0];
			if (kind.equals("member")) {
				Member m = new Member();
				m.id = Integer.parseInt(f[1]);
				m.email = f[2];
				m.password = f[3];
				m.name = f[4];
				m.org = f[5];
				m.position = f[6];
				m.isMember = Integer.parseInt(f[7]);
				m.birthday = day(f[8]).withYear(Integer.parseInt(f[9]));
				m.homeTown = f[10];
				m.address = f[11];
				m.pin = f[12];
				m.companyEmail = f[13];
				m.profileFlag = Integer.parseInt(f[14]);
				m.picFlag = Integer.parseInt(f[15]);
				m.emailFlag = Integer.parseInt(f[16]);
				m.image = m.id + ".jpg";
				members.put(m.id, m);
			} else if (kind.equals("contact")) {
				contacts.add(pair(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			} else if (kind.equals("request")) {
				requests.add(new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
			} else if (kind.equals("chapter")) {
				chapters.add(new String[] { f[1], f[2] });
			} else if (kind.equals("event")) {
				Event e = new Event();
				e.id = Integer.parseInt(f[1]);
				e.name = f[2];
				e.place = f[3];
				e.text = f[4];
				e.date = day(f[5]);
				e.image = f[6];
				e.chapter = Integer.parseInt(f[7]);
				events.add(e);
			} else if (kind.equals("media")) {
				media.add(Arrays.copyOfRange(f, 1, 5));
			} else if (kind.equals("directory")) {
				directory.add(Arrays.copyOfRange(f, 1, 9));
			} else if (kind.equals("banner")) {
				banners.add(f[1]);
			} else if (kind.equals("post")) {
				Post p = new Post();
				p.id = Integer.parseInt(f[1]);
				p.author = Integer.parseInt(f[2]);
				p.title = f[3];
				p.text = f[4];
				p.isPrivate = f[5].equals("1");
				p.members = ids(f[6]);
				p.date = day(f[7]).atTime(LocalTime.parse(f[8]));
				posts.put(p.id, p);
			} else if (kind.equals("comment")) {
				Comment c = new Comment();
				c.id = comments.size() + 1;
				c.post = Integer.parseInt(f[1]);
				c.user = Integer.parseInt(f[2]);
				c.text = f[3];
				c.date = day(f[4]).atTime(LocalTime.parse(f[5]));
				comments.add(c);
			} else {
				throw new IllegalArgumentException("seed line not understood: " + line);
			}
		}
	}

	/** "5" = five days from today, "-5" five days ago, "m5" five days on but within this month. */
	static LocalDate day(String s) {
		LocalDate today = LocalDate.now();
		if (s.startsWith("m"))
			return today.withDayOfMonth(Math.min(today.getDayOfMonth() + Integer.parseInt(s.substring(1)),
					today.lengthOfMonth()));
		return today.plusDays(Integer.parseInt(s));
	}

	/** Ids listed with commas ("12,37," as NewPostFragment builds them); 0 and blanks are skipped. */
	static List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<Integer>();
		for (String part : s.split(",")) {
			part = part.trim();
			if (!part.isEmpty() && !part.equals("0"))
				list.add(Integer.parseInt(part));
		}
		return list;
	}

	static String pair(int a, int b) {
		return Math.min(a, b) + "-" + Math.max(a, b);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String uri = ex.getRequestURI().toString();
			int q = uri.indexOf('?');
			String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
			if (path.startsWith(SERVICE)) {
				String method = path.substring(SERVICE.length());
				Map<String, String> params = query(q < 0 ? "" : uri.substring(q + 1));
				// A POST (sign-in, registration) carries its parameters as a form body.
				params.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				synchronized (this) {
					uris.add(uri);
					List<Map<String, String>> list = received.get(method);
					if (list == null)
						received.put(method, list = new ArrayList<Map<String, String>>());
					list.add(Collections.unmodifiableMap(params));
					if (method.equals(failNext)) {
						failNext = null;
						throw new Fail(500, "failed as asked: " + method);
					}
					String given = once.remove(method);
					body = (given != null ? given : json(call(method, params))).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				body = Files.readAllBytes(image(path).toPath());
				type = "image/png";
			}
		} catch (Fail f) {
			code = f.code;
			type = "text/plain; charset=utf-8";
			body = f.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			for (String part : raw.split("&")) {
				if (part.isEmpty())
					continue;
				int eq = part.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
				map.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		} catch (IllegalArgumentException e) {
			throw new Fail(400, "bad query: " + raw);
		}
		return map;
	}

	/** The placeholder file for a photo of a known member or an image name the state holds. */
	private synchronized File image(String path) {
		String name = null;
		if (path.startsWith(PHOTOS)) {
			String file = path.substring(PHOTOS.length());
			for (Member m : members.values())
				if (!m.image.isEmpty() && file.equals(m.id + ".jpg"))
					name = file;
		} else if (path.startsWith(GALLERY)) {
			String file = path.substring(GALLERY.length());
			Set<String> known = new HashSet<String>(banners);
			for (Event e : events)
				known.add(e.image);
			for (String[] m : media) {
				known.add(m[3]);
				if (m[1].equals("i"))
					known.add(m[2]);
			}
			for (String[] d : directory)
				known.add(d[7]);
			if (known.contains(file))
				name = file;
		}
		File[] files = imageDir.listFiles();
		if (name == null || files == null || files.length == 0)
			throw new Fail(404, "not found: " + path);
		Arrays.sort(files);
		return files[Math.floorMod(name.hashCode(), files.length)];
	}

	// ---- web-service methods ----

	private static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null)
			throw new Fail(400, "missing parameter " + key);
		return v;
	}

	private static int n(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(p(q, key).trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "not a number: " + key);
		}
	}

	/** "M/D/YYYY" as the app sends it. */
	private static LocalDate date(String s) {
		try {
			String[] f = s.split("/");
			return LocalDate.of(Integer.parseInt(f[2]), Integer.parseInt(f[0]), Integer.parseInt(f[1]));
		} catch (RuntimeException e) {
			throw new Fail(400, "not a date: " + s);
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> result(boolean ok) {
		return obj("Result", ok ? 1 : 0);
	}

	/** 0 none, 1 a request pending either way, 2 connected. */
	private int contact(int a, int b) {
		if (contacts.contains(pair(a, b)))
			return 2;
		for (int[] r : requests)
			if (r[0] == a && r[1] == b || r[0] == b && r[1] == a)
				return 1;
		return 0;
	}

	private Map<String, Object> person(Member m) {
		return obj("UserID", m.id, "Name", m.name, "Organization", m.org, "Designation", m.position);
	}

	private Map<String, Object> post(Post p) {
		Member a = members.get(p.author);
		int count = 0;
		for (Comment c : comments)
			if (c.post == p.id)
				count++;
		StringBuilder users = new StringBuilder();
		for (int id : p.members)
			users.append(users.length() > 0 ? "," : "").append(id);
		return obj("ID", p.id, "Title", p.title, "Discription", p.text, "UserName", a.name, "UserDesignation",
				a.position, "UserID", a.id, "Date", POST_DATE.format(p.date), "CommentCount", count, "LikeCount",
				p.likes.size(), "IsPrivate", p.isPrivate, "UserIDs", users.toString());
	}

	private Object call(String method, Map<String, String> q) {
		LocalDate today = LocalDate.now();
		List<Object> list = new ArrayList<Object>();
		if (method.equals("GetLogin")) {
			String mail = p(q, "UserName"), password = p(q, "Password");
			for (Member m : members.values())
				if (m.email.equalsIgnoreCase(mail.trim()) && m.password.equals(password))
					return obj("UserID", m.id, "IsMember", m.isMember);
			return obj("UserID", 0, "IsMember", 0);
		} else if (method.equals("RegisterUser")) {
			Member m = new Member();
			m.name = p(q, "name");
			m.email = p(q, "emailId").trim();
			m.mobile = p(q, "mobileNo");
			m.org = p(q, "company");
			m.password = p(q, "password");
			m.phoneType = p(q, "phoneType");
			for (Member o : members.values())
				if (o.email.equalsIgnoreCase(m.email))
					return obj("UserID", -1, "IsMember", 0);
			m.id = members.isEmpty() ? 1 : members.lastKey() + 1;
			members.put(m.id, m);
			return obj("UserID", m.id, "IsMember", 0);
		} else if (method.equals("GetEvent")) {
			String d = q.get("date");
			int month = 0, year = 0;
			LocalDate day = null;
			if (d == null) {
				month = n(q, "month");
				year = n(q, "year");
				if (month < 1 || month > 12)
					throw new Fail(400, "not a month: " + month);
			} else if (d.equalsIgnoreCase("m")) {
				month = today.getMonthValue();
				year = today.getYear();
			} else if (!d.isEmpty() && !d.equals("0")) {
				day = date(d);
			}
			List<Event> sorted = new ArrayList<Event>(events);
			Collections.sort(sorted, (a, b) -> a.date.compareTo(b.date));
			for (Event e : sorted) {
				// date=m is this month from today on; the grid's month/year is the whole month.
				boolean in = month > 0 ? e.date.getMonthValue() == month && e.date.getYear() == year
						&& (d == null || !e.date.isBefore(today))
						: day != null ? e.date.equals(day) : d.equals("0") || !e.date.isBefore(today);
				if (in)
					list.add(obj("ID", e.id, "EventName", e.name, "Place", e.place, "Discription", e.text, "Date",
							EVENT_DATE.format(e.date), "EventImage", e.image, "EventChapter", e.chapter));
			}
			return list;
		} else if (method.equals("GetChapters")) {
			for (String[] c : chapters)
				list.add(obj("ID", Integer.parseInt(c[0]), "Name", c[1]));
			return list;
		} else if (method.equals("GetEventGallery")) {
			String id = String.valueOf(n(q, "id")), type = p(q, "type");
			for (String[] m : media)
				// The videos tab asks for "v" and shows hosted files and YouTube entries alike.
				if (m[0].equals(id) && (m[1].equalsIgnoreCase(type) || type.equalsIgnoreCase("v") && m[1].equals("y")))
					list.add(obj("UrlPath", m[2], "ThumbUrlPath", m[3], "Type", m[1]));
			return list;
		} else if (method.equals("GetAdvertisementBanner")) {
			for (String b : banners)
				list.add(obj("Image", b));
			return list;
		} else if (method.equals("GetBirthDay")) {
			String d = p(q, "date");
			boolean month = d.equalsIgnoreCase("m");
			LocalDate day = d.isEmpty() || month ? null : date(d);
			for (Member m : members.values()) {
				LocalDate b = m.birthday;
				if (b != null && (month ? b.getMonth() == today.getMonth() && b.getDayOfMonth() >= today.getDayOfMonth()
						: day == null || b.getMonth() == day.getMonth() && b.getDayOfMonth() == day.getDayOfMonth()))
					list.add(obj("ID", m.id, "FirstName", m.name, "Designation", m.position, "Date", BIRTHDAY.format(b)));
			}
			return list;
		} else if (method.equals("GetDirectory")) {
			String type = p(q, "type"), zone = String.valueOf(n(q, "zone"));
			for (String[] d : directory)
				if (d[1].equals(type) && (zone.equals("0") || d[2].equals(zone)))
					list.add(obj("Id", Integer.parseInt(d[0]), "MemberName", d[3], "Position", d[4], "Member_Type", d[5],
							"Year", d[6], "DirectoryImage", d[7]));
			return list;
		} else if (method.equals("MyContact")) {
			int user = n(q, "userId"), all = n(q, "isAll");
			List<Member> sorted = new ArrayList<Member>(members.values());
			Collections.sort(sorted, (a, b) -> a.name.compareToIgnoreCase(b.name));
			if (members.containsKey(user))
				for (Member m : sorted) {
					int c = contact(user, m.id);
					if (m.id != user && (all == 1 || c == 2)) {
						Map<String, Object> row = person(m);
						row.put("IsContact", c);
						list.add(row);
					}
				}
			return list;
		} else if (method.equals("SendRequest")) {
			int from = n(q, "userId"), to = n(q, "reciverId");
			if (!members.containsKey(from) || !members.containsKey(to) || from == to || contact(from, to) != 0)
				return result(false);
			requests.add(new int[] { from, to });
			return result(true);
		} else if (method.equals("UserRequest")) {
			lastRequestReader = n(q, "userId");
			for (int[] r : requests)
				if (r[1] == lastRequestReader && members.containsKey(r[0]))
					list.add(person(members.get(r[0])));
			return list;
		} else if (method.equals("AcceptRequest")) {
			// Only the sender is sent: the request is the one to whoever last listed his requests,
			// else the sender's oldest pending one.
			int from = n(q, "userId");
			String accepted = p(q, "isAccepted");
			int[] found = null;
			for (int[] r : requests)
				if (r[0] == from && (found == null || r[1] == lastRequestReader && found[1] != lastRequestReader))
					found = r;
			if (found == null)
				return result(false);
			requests.remove(found);
			if (accepted.equalsIgnoreCase("true") || accepted.equals("1"))
				contacts.add(pair(found[0], found[1]));
			return result(true);
		} else if (method.equals("GetMyProfileInfo")) {
			Member m = members.get(n(q, "userId"));
			if (m == null)
				return obj();
			return obj("Name", m.name, "Org", m.org, "Position", m.position, "Birthday",
					m.birthday == null ? "" : PROFILE_BIRTHDAY.format(m.birthday), "HomeTown", m.homeTown,
					"CompanyAddress", m.address, "PinCode", m.pin, "CompanyEmail", m.companyEmail, "Image", m.image,
					"IsProfileVisible", m.profileFlag, "IsPicVisible", m.picFlag, "IsEmailidVisible", m.emailFlag);
		} else if (method.equals("UpdateProfilePrivacy")) {
			Member m = members.get(n(q, "userId"));
			int profile = n(q, "isProfileVisible"), pic = n(q, "isPicVisible"), email = n(q, "isEmailidVisible");
			if (m == null)
				return result(false);
			m.profileFlag = profile;
			m.picFlag = pic;
			m.emailFlag = email;
			return result(true);
		} else if (method.equals("UpdateTokenId")) {
			Member m = members.get(n(q, "userId"));
			String token = p(q, "tokenId"), phone = p(q, "phoneType");
			if (m == null)
				return result(false);
			m.token = token;
			m.phoneType = phone;
			return result(true);
		} else if (method.equals("PostNewForum")) {
			Post post = new Post();
			post.author = n(q, "MemberShipId");
			post.title = p(q, "Title");
			post.text = p(q, "Discription");
			post.isPrivate = Boolean.parseBoolean(p(q, "IsPrivate"));
			try {
				post.members = ids(p(q, "MembersId"));
			} catch (NumberFormatException e) {
				throw new Fail(400, "not a list of ids: MembersId");
			}
			if (!members.containsKey(post.author) || !members.keySet().containsAll(post.members))
				return result(false);
			post.id = posts.isEmpty() ? 1 : posts.lastKey() + 1;
			post.date = LocalDateTime.now();
			posts.put(post.id, post);
			return result(true);
		} else if (method.equals("DiscussionForum")) {
			int user = n(q, "userId"), all = n(q, "isAll");
			List<Post> sorted = new ArrayList<Post>(posts.values());
			Collections.sort(sorted, (a, b) -> b.date.compareTo(a.date));
			for (Post post : sorted)
				if (post.author == user || all == 1 && (!post.isPrivate || post.members.contains(user)))
					list.add(post(post));
			return list;
		} else if (method.equals("GetAllComment")) {
			int post = n(q, "postId");
			for (Comment c : comments)
				if (c.post == post)
					list.add(obj("ID", c.id, "PostID", c.post, "MembershipID", c.user, "MembershipUserName",
							members.get(c.user).name, "Comments", c.text, "Date", POST_DATE.format(c.date)));
			return list;
		} else if (method.equals("PostComment")) {
			Comment c = new Comment();
			c.user = n(q, "userId");
			c.post = n(q, "postId");
			c.text = p(q, "comment");
			if (!members.containsKey(c.user) || !posts.containsKey(c.post))
				return result(false);
			c.id = comments.size() + 1;
			c.date = LocalDateTime.now();
			comments.add(c);
			return result(true);
		} else if (method.equals("LikePost")) {
			String like = p(q, "isLike");
			Post post = posts.get(n(q, "postId"));
			int user = n(q, "userId");
			if (post == null || !members.containsKey(user))
				return result(false);
			// isLike "1" likes once; any other value takes the like back.
			return result(like.equals("1") ? post.likes.add(user) : post.likes.remove(user));
		} else if (method.equals("SendMail")) {
			p(q, "bcc");
			p(q, "mailHeader");
			p(q, "message");
			mails.add(q);
			return result(true);
		} else if (method.equals("SendMessage")) {
			int from = n(q, "userId"), to = n(q, "reciverId");
			p(q, "message");
			if (!members.containsKey(from) || !members.containsKey(to))
				return result(false);
			messages.add(q);
			return result(true);
		} else if (method.equals("MembershipRequest")) {
			int user = n(q, "userId");
			if (!members.containsKey(user))
				return result(false);
			membershipRequests.add(user);
			return result(true);
		}
		throw new Fail(404, "unknown method " + method);
	}

	// ---- JSON ----

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext())
					b.append(',');
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object item : (Collection<?>) o) {
				b.append(sep);
				write(b, item);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
