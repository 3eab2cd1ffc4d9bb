/*
 * Starts an embedded Jetty server with a RestDispatcherServlet on a free local port and checks its
 * answers over HTTP. Three tests post JSON bodies whose fields bind to @JSONParam parameters of
 * ParamResource, which echoes them as one line; the fourth configures RESTEasy only through the
 * rest.config.locations context parameter. Each test calls start first, and stop runs after each
 * one. The SDO types Person and Home are defined once for the whole class.
 */
package com.peldelia.components.rest.extend;

import static org.junit.Assert.assertEquals;

import com.peldelia.components.rest.annotation.JSONParam;
import com.peldelia.components.rest.config.handler.CustomParamLoader;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XSDHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestDispatcherServletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server server;
	private String base;

	@BeforeClass
	public static void defineSdoTypes() {
		// Person has single-valued name, age and home and many-valued tags and phones; the bodies
		// name it as sdo:{urn:people}Person.
		XSDHelper.INSTANCE.define("<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:people' targetNamespace='urn:people'>"
				+ "<complexType name='Person'><sequence><element name='name' type='string'/><element name='age' type='int'/>"
				+ "<element name='home' type='t:Home'/><element name='tags' type='string' maxOccurs='unbounded'/>"
				+ "<element name='phones' type='t:Home' maxOccurs='unbounded'/></sequence></complexType>"
				+ "<complexType name='Home'><sequence><element name='city' type='string'/></sequence></complexType></schema>");
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// params is static, so without this one test's loaded configuration would carry over into
		// the next.
		CustomParamLoader.params.clear();
	}

	@Test
	public void jsonBodyFillsJsonParams() throws Exception {
		// No locations are given here, so resources come from the servlet init parameter alone.
		start(null, "/*", ParamResource.class.getName());
		String body = "{\"s\": \"text\", \"n\": \"42\", \"order\": {\"__type\": \"java:java.util.HashMap\", \"id\": \"7\","
				+ " \"customer\": {\"name\": \"Bo\"}}, \"nums\": [3, 1, 2], \"list\": [{\"__type\": \"java:"
				+ Customer.class.getName() + "\", \"name\": \"Li\"}], \"map\": {\"k\": \"v\"}, \"person\": {\"__type\":"
				+ " \"sdo:{urn:people}Person\", \"name\": \"Ann\", \"age\": \"9\", \"home\": {\"city\": \"Rome\"}}}";
		// n, id and age arrive as JSON strings ("42", "7", "9") and are expected as ints; order
		// names java.util.HashMap as its __type, yet the resource reads it as an Order.
		assertEquals("200 text|42|7 Bo|[3, 1, 2]|Li|{k=v}|Ann 9 Rome", post("/params", body));

		body = "{\"order\": {\"id\": 1, \"customer\": {}}, \"nums\": [], \"list\": [], \"map\": {}, \"person\":"
				+ " {\"__type\": \"sdo:{urn:people}Person\", \"name\": \"Al\", \"home\": {}}}";
		// Absent values are expected to come out as defaults: s as an empty string rather than
		// null, n and age as 0, and the empty home as a null city.
		assertEquals("200 |0|1 null|[]|[]|{}|Al 0 null", post("/params", body));
		// order holds a key that Order has no property for, and the test expects 400 rather than
		// the key being dropped.
		assertEquals(400, Integer.parseInt(post("/params", "{\"order\": {\"id\": 1, \"absent\": {}}}").substring(0, 3)));
	}

	@Test
	public void malformedBodiesAndClientTypesAreBadRequests() throws Exception {
		start(null, "/*", ParamResource.class.getName());
		// The first body is cut off mid-object; the second types list through a list/__type key
		// but gives it an object, not an array.
		String[] bodies = { "{\"s\": \"text\", \"n\": 4",
				"{\"list/__type\": \"java:" + Customer.class.getName() + "\", \"list\": {\"name\": \"Li\"}}" };
		for (String body : bodies) {
			String response = post("/params", body);
			assertEquals(body + " gave " + response, 400, Integer.parseInt(response.substring(0, 3)));
		}
	}

	@Test
	public void arraysInMapsManyValuedSdoPropertiesAndTypedListsArrive() throws Exception {
		start(null, "/*", ParamResource.class.getName());
		// arr and one are arrays inside a map, and rows is an array of maps; many gets the element
		// type Customer through many/__type with a [] suffix.
		String body = "{\"map\": {\"arr\": [1, 2], \"one\": [\"only\"], \"rows\": [{\"arr\": [3]}]}, \"person\": {\"__type\":"
				+ " \"sdo:{urn:people}Person\", \"tags\": [\"t1\", \"t2\"], \"phones\": [{\"city\": \"A\"}, {\"city\": \"B\"}]},"
				+ " \"many/__type\": \"java:" + Customer.class.getName() + "[]\", \"many\": [{\"name\": \"Li\"}, {\"name\": \"Bo\"}]}";
		// map.get("arr") printing as [1, 2] shows it arrived as a List, since an array would print
		// its identity.
		assertEquals("200 [1, 2] [only] [3]|[t1, t2] A B|Li Bo", post("/params/more", body));
	}

	@Test
	public void restConfigLocationsConfigureRestEasy() throws Exception {
		File first = folder.newFile("first.properties");
		Files.write(first.toPath(), ("resteasy.servlet.mapping.prefix=/api\nresteasy.resources="
				+ F.class.getName()).getBytes(StandardCharsets.ISO_8859_1));
		File skipped = folder.newFile("skipped.txt");
		Files.write(skipped.toPath(), ("resteasy.resources=" + S.class.getName()).getBytes(StandardCharsets.ISO_8859_1));
		File skippedType = folder.newFile("skipped.properties");
		Files.copy(skipped.toPath(), skippedType.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File webInf = folder.newFolder("WEB-INF");
		Files.write(new File(webInf, "rest.properties").toPath(), ("resteasy.resources=" + W.class.getName())
				.getBytes(StandardCharsets.ISO_8859_1));

		// The list mixes separators, with and without spaces, and six schemes; the .txt file and
		// the unknown: scheme both name S, and C and M are named by none of the files written
		// here.
		start("file:" + first + ", classpath:rest-config/one.properties,classpath*:rest-config/many.properties, web-inf:/WEB-INF/rest.properties,"
				+ " file:" + skipped + ", unknown:" + skippedType, "/api/*", null);
		assertEquals("200 F", get("/api/f"));
		assertEquals("200 C", get("/api/c"));
		assertEquals("200 M", get("/api/m"));
		assertEquals("200 W", get("/api/w"));
		// S appears only in the skipped locations, so it must not be deployed.
		assertEquals(404, Integer.parseInt(get("/api/s").substring(0, 3)));
	}

	private void start(String locations, String mapping, String resources) throws Exception {
		// Port 0 lets the system pick a free port, which is read back after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// The temporary folder is the resource base, where the config test writes
		// WEB-INF/rest.properties.
		context.setResourceBase(folder.getRoot().getPath());
		if (locations != null) {
			context.setInitParameter(CustomParamLoader.REST_CONFIG_LOCATIONS, locations);
		}
		ServletHolder holder = context.addServlet(RestDispatcherServlet.class, mapping);
		if (resources != null) {
			holder.setInitParameter("resteasy.resources", resources);
		}
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(base + path).openConnection());
	}

	private String post(String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return read(connection);
	}

	private static String read(HttpURLConnection connection) throws Exception {
		int status = connection.getResponseCode();
		// An error status has no input stream to read, so the error stream is used; it can be
		// null, which leaves only the status.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// The \A delimiter makes next() return the whole body at once.
			return status + " " + (in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	@Path("/params")
	public static class ParamResource {
		@POST
		public String params(@JSONParam("s") String s, @JSONParam("n") int n, @JSONParam("order") Order order,
				@JSONParam("nums") int[] nums, @JSONParam("list") List list, @JSONParam("map") Map map,
				@JSONParam("person") DataObject person) {
			// Every parameter goes into one pipe-separated line so a single assertEquals can check
			// them all.
			return s + "|" + n + "|" + order.getId() + " " + (order.getCustomer() == null ? null : order.getCustomer().getName())
					+ "|" + Arrays.toString(nums) + "|" + (list.isEmpty() ? list : ((Customer) list.get(0)).getName())
					+ "|" + map + "|" + person.getString("name") + " " + person.getInt("age") + " "
					+ person.getDataObject("home").getString("city");
		}

		@POST
		@Path("more")
		public String more(@JSONParam("map") Map map, @JSONParam("person") DataObject person,
				@JSONParam("many") List many) {
			List phones = person.getList("phones");
			return map.get("arr") + " " + map.get("one") + " " + ((Map) ((List) map.get("rows")).get(0)).get("arr")
					+ "|" + person.getList("tags") + " " + ((DataObject) phones.get(0)).getString("city") + " "
					+ ((DataObject) phones.get(1)).getString("city") + "|" + ((Customer) many.get(0)).getName() + " "
					+ ((Customer) many.get(1)).getName();
		}
	}

	public static class Order {
		private int id;
		private Customer customer;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public Customer getCustomer() {
			return customer;
		}

		public void setCustomer(Customer customer) {
			this.customer = customer;
		}
	}

	public static class Customer {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * getSimpleName gives the subclass name, so each resource answers with its own letter.
	 */
	public static class Named {
		@GET
		public String get() {
			return getClass().getSimpleName();
		}
	}

	@Path("f")
	public static class F extends Named {
	}

	@Path("c")
	public static class C extends Named {
	}

	@Path("m")
	public static class M extends Named {
	}

	@Path("w")
	public static class W extends Named {
	}

	@Path("s")
	public static class S extends Named {
	}
}
