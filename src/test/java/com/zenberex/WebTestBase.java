/*
 * Starts the web application once per JVM in an embedded Tomcat on a free port. Tomcat serves a
 * temporary copy of src/main/webapp, with classes from target/classes, so tests can write files
 * without touching the sources. Before Tomcat starts, a separate Java process runs
 * stubs/AccountListServer.java on its own free port, and config.json in the copy is rewritten to
 * point at it. Tests send requests through Browser, which keeps one session cookie, and read or
 * write files under webRoot. Every test starts in test mode.
 */
package com.zenberex;

import com.zenberex.wuproject.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.naming.resources.VirtualDirContext;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the web application once per test run in an embedded Tomcat, on a copy of src/main/webapp,
 * with the account list stand-in beside it.
 */
public abstract class WebTestBase {
	protected static File webRoot = null;
	protected static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// webRoot is set only at the very end, so it marks a finished start and later test classes
		// reuse the running server.
		if (webRoot != null) {
			return;
		}
		Path root = Files.createTempDirectory("webapp");
		try (Stream<Path> paths = Files.walk(new File("src/main/webapp").toPath())) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Each path is made relative to the source root and resolved under the copy, so
				// src/main/webapp/css/page.css becomes root/css/page.css. The walk visits a folder
				// before its contents, so target folders exist before files are copied into them.
				Path target = root.resolve(new File("src/main/webapp").toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		int accountPort = freePort();
		File config = root.resolve("WEB-INF/config/config.json").toFile();
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// The port is replaced before Tomcat starts, so the application reads the new address when
		// it loads config.json.
		Files.write(config.toPath(), text.replace("localhost:8090", "localhost:" + accountPort).getBytes("UTF-8"));
		final Process accountServer = new ProcessBuilder("java", "stubs/AccountListServer.java", "" + accountPort,
				"stubs/accounts.properties").inheritIO().start();
		// The child process is destroyed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(accountServer::destroy));

		Tomcat tomcat = new Tomcat();
		port = freePort();
		tomcat.setPort(port);
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.getConnector().setURIEncoding("UTF-8");
		// The empty context path serves the application at the root, which is why the client
		// script reports appName "".
		Context context = tomcat.addWebapp("", root.toString());
		VirtualDirContext resources = new VirtualDirContext();
		resources.setExtraResourcePaths("/WEB-INF/classes=" + new File("target/classes").getAbsolutePath());
		context.setResources(resources);
		tomcat.start();
		// This waits up to 100 tries of 100 ms, about 10 seconds, for the account server to accept
		// connections. Startup continues even if it never does.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", accountPort)) {
				break;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
		webRoot = root.toFile();
	}

	private static int freePort() throws Exception {
		// Port 0 makes the system pick an unused port. The socket is closed on return, so the
		// number is free but not held.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** a new visitor for each test */
	protected Browser browser = new Browser();

	/** test mode, unless a test class switches it off in its own @Before */
	@Before
	public void testMode() {
		// JUnit runs this before a subclass's own @Before method, which can therefore switch test
		// mode off again.
		setTest(true);
	}

	protected static void setTest(boolean test) {
		// The running server shares this JVM, so the change affects its live config and lasts
		// until it is set again.
		ServerConfig.getInstance().setTest(test);
	}

	protected static File file(String path) {
		return new File(webRoot, path);
	}

	protected static void write(String path, String content) throws Exception {
		// Missing parent folders are created first so that writes into new page or API folders
		// succeed.
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), content.getBytes("UTF-8"));
	}

	protected static String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
	}

	/** One visitor: keeps its session cookie; redirects are not followed. */
	public static class Browser {
		public String cookie = null;
		public int status;
		public String contentType;
		public String location;

		public String get(String path) throws Exception {
			return send("GET", path, null, null);
		}

		public String post(String path, String body) throws Exception {
			return send("POST", path, body.getBytes("UTF-8"), "application/json; charset=UTF-8");
		}

		public String send(String method, String path, byte[] body, String type) throws Exception {
			int pos = path.indexOf("?");
			// This URI constructor percent-encodes non-ASCII path characters such as the page
			// names. The query after "?" is passed separately.
			URI uri = new URI("http", null, "localhost", port, pos == -1 ? path : path.substring(0, pos),
					pos == -1 ? null : path.substring(pos + 1), null);
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			// Redirects are not followed, so tests can check the 302 status and the Location
			// header themselves.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			status = conn.getResponseCode();
			contentType = conn.getContentType();
			location = conn.getHeaderField("Location");
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// Only the name=value part before the first ";" is kept and sent back on later
				// requests.
				cookie = setCookie.substring(0, setCookie.indexOf(";"));
			}
			// Status 400 and above is read from the error stream, which may be null, hence the
			// check below.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buff = new byte[4096];
				for (int len = in.read(buff); len != -1; len = in.read(buff)) {
					bytes.write(buff, 0, len);
				}
				in.close();
			}
			return bytes.toString("UTF-8");
		}
	}
}
