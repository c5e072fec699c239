/*
 * Checks two discovery classes against servers the test starts on loopback ports. One is an SNMP
 * agent that answers only the community 'ldcomm' and serves a two-entry subtree. The other is an
 * HTTP server for the /api/overview path of a broker management API. The static fields body and
 * code decide what that server returns, and each test sets them before its calls, while requests
 * counts how many calls arrived.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.sun.net.httpserver.HttpServer;

/** LocalDirector discovery against an SNMP agent of the test's, RabbitMQ's against its API. */
class DiscoveryTest
{
	/**
	 * The subtree root; the agent serves its children .1 and .2.
	 */
	static final String OID = "1.3.6.1.4.1.9.99.1.2.2.1.1";
	static Snmp agent;
	static String agentAddress;
	static HttpServer api;
	static String body;
	static int code;
	static AtomicInteger requests = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system pick a free UDP port, which is read back once the agent listens.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		agent = new Snmp(transport);
		List<OID> tree = List.of(new OID(OID + ".1"), new OID(OID + ".2"));
		agent.addCommandResponder(new CommandResponder() {
		public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
			// Any other community gets no response at all, so the caller waits out its timeout.
			if (!"ldcomm".equals(new String(event.getSecurityName())))
				return;
			PDU response = new PDU();
			response.setType(PDU.RESPONSE);
			response.setRequestID(event.getPDU().getRequestID());
			OID asked = event.getPDU().get(0).getOid();
			// The answer is the first tree OID greater than the one asked, so the root gives .1
			// with 'LD-1', .1 gives .2 with 'LD-2', and .2 gives endOfMibView, which ends a walk.
			OID next = tree.stream().filter(o -> o.compareTo(asked) > 0).findFirst().orElse(null);
			response.add(next == null ? new VariableBinding(asked, Null.endOfMibView) : new VariableBinding(next, new OctetString("LD-" + next.last())));
			try {
				event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}});
		agent.listen();
		agentAddress = "127.0.0.1/" + transport.getListenAddress().getPort();

		api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/api/overview", x -> {
			requests.incrementAndGet();
			// Only a request with the exact expected Basic header gets body and code. Any other
			// gets 401 and an error object.
			boolean auth = "Basic Z3Vlc3Q6Z3Vlc3Q=".equals(x.getRequestHeaders().getFirst("Authorization"));
			byte[] b = (auth ? body : "{\"error\":\"not_authorized\"}").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(auth ? code : 401, b.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(b);
			}
		});
		api.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		agent.close();
		api.stop(0);
	}

	static String args(String host, String communities)
	{
		// The tool takes all its options as one string. Several communities are joined with ':',
		// and the first test relies on the tool trying past 'public' to reach 'ldcomm'.
		return "-timeout 300 -server Local_director -hostIp " + host + " -hostName ld1 -port NULL -snmpCommunity " + communities;
	}

	@Test
	void localDirectorIsFoundUnderItsOidWithTheCommunityThatAnswers()
	{
		String[] found = new LocalDirectorDiscovery().startTest(args(agentAddress, "public:ldcomm"));
		assertEquals("Format:name=serverType,hostIp,hostName,portNo", found[0]);
		// Row 0 is the format line. Row 1 is the key 'server:name:port', then type, address, name
		// and port.
		assertEquals("Local_director:ld1:NULL=Local_director," + agentAddress + ",ld1,NULL", found[1]);
		EgSnmpDiscovery walk = new EgSnmpDiscovery();
		assertTrue(walk.runSnmpCmdForOid(OID, agentAddress, 300, "ldcomm"));
		// The walk keeps each value it gets back in rhs, in order.
		assertArrayEquals(new String[] {"LD-1", "LD-2"}, walk.rhs);
	}

	@Test
	void localDirectorIsNotFoundWithoutAnAnswer()
	{
		// A community the agent ignores and a loopback port with no agent both leave row 1 null.
		assertNull(new LocalDirectorDiscovery().startTest(args(agentAddress, "public"))[1]);
		assertNull(new LocalDirectorDiscovery().startTest(args("127.0.0.1/9", "ldcomm"))[1]);
		String[] none = new LocalDirectorDiscovery().startTest(args(agentAddress, "none"));
		assertEquals(2, none.length);
		assertNull(none[1]);
		// Options without -server and the host fields give no result array at all.
		assertNull(new LocalDirectorDiscovery().startTest("-timeout 300 -hostIp x"));
	}

	@Test
	void rabbitMqNodesMapToTheirAddresses()
	{
		// The two localhost nodes collapse into one key. The host that does not resolve maps to
		// its own name.
		body = "{\"contexts\":[{\"node\":\"rabbit@localhost\"},{\"node\":\"rabbit@no-such-host.invalid\"},{\"node\":\"rabbit@localhost\"}]}";
		code = 200;
		String port = String.valueOf(api.getAddress().getPort());
		Hashtable nodes = new RabbitMQNodeDiscovery("127.0.0.1", port, "guest", "guest", "false").executeAPIRequest();
		assertEquals(2, nodes.size());
		assertEquals("127.0.0.1", nodes.get("localhost"));
		assertEquals("no-such-host.invalid", nodes.get("no-such-host.invalid"));
		int before = requests.get();
		// Passing 'no' as the last argument to main makes exactly one request to the API.
		RabbitMQNodeDiscovery.main(new String[] {"127.0.0.1", port, "guest", "guest", "no"});
		assertEquals(before + 1, requests.get());
	}

	@Test
	void rabbitMqBadJsonAndRefusedRequestsGiveNoNodes()
	{
		String port = String.valueOf(api.getAddress().getPort());
		body = "{\"contexts\": [";
		code = 200;
		// Cut-off JSON and a refused login both give an empty table, while a 500 reply gives null.
		assertTrue(new RabbitMQNodeDiscovery("127.0.0.1", port, "guest", "guest", "false").executeAPIRequest().isEmpty());
		assertTrue(new RabbitMQNodeDiscovery("127.0.0.1", port, "guest", "wrong", "false").executeAPIRequest().isEmpty());
		body = "";
		code = 500;
		assertNull(new RabbitMQNodeDiscovery("127.0.0.1", port, "guest", "guest", "false").executeAPIRequest());
	}
}
