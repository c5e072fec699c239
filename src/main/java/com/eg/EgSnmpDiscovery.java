/*
 * Walks an OID subtree with SNMP v2c over UDP and leaves the values, as text, in rhs for the
 * caller to read after a true result.
 */
package com.eg;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/** Discovery over SNMP: walks an OID's subtree on a host's agent (port 161, or host/port). */
public class EgSnmpDiscovery
{
	/** The values found by the last walk. */
	public String[] rhs = new String[0];

	/** Walks the subtree under oid; true when the agent answered. */
	public boolean runSnmpCmdForOid(String oid, String host, int timeout, String community)
	{
		// rhs is cleared first, so a failed walk leaves no values from an earlier one.
		rhs = new String[0];
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			snmp.listen();
			CommunityTarget target = new CommunityTarget(new UdpAddress(host.indexOf('/') < 0 ? host + "/161" : host), new OctetString(community));
			target.setVersion(SnmpConstants.version2c);
			target.setTimeout(timeout);
			// One retry follows the first timeout, which snmp4j takes in milliseconds.
			target.setRetries(1);
			List<TreeEvent> events = new TreeUtils(snmp, new DefaultPDUFactory()).getSubtree(target, new OID(oid));
			List<String> values = new ArrayList<String>();
			for (TreeEvent event : events) {
				// Any error event fails the whole walk and leaves rhs empty, even when earlier
				// events held values.
				if (event.isError())
					return false;
				for (VariableBinding vb : event.getVariableBindings() == null ? new VariableBinding[0] : event.getVariableBindings())
					values.add(vb.getVariable().toString());
			}
			rhs = values.toArray(new String[0]);
			return true;
		} catch (Exception e) {
			System.out.println("EgSnmpDiscovery: " + e);
			return false;
		}
	}
}
