/*
 * setInfo first calls getMemory on the check, then copies five limits into the statics; each is 0
 * when the licence lacks or misstates it.
 */
package com.eg;

/** The limits of the licence; 0 without one. */
public class EgMemInfo
{
	public static int agents, basicAgents, externalAgents, namedUsers, concurUsers;

	public static void setInfo(EgMemCheck mem)
	{
		mem.getMemory();
		agents = mem.limit("agents");
		basicAgents = mem.limit("basicAgents");
		externalAgents = mem.limit("externalAgents");
		namedUsers = mem.limit("namedUsers");
		concurUsers = mem.limit("concurUsers");
	}
}
