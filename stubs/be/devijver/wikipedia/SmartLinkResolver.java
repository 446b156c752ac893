/*
 * Stand-in for the interface of the devijver Wikipedia parser, which no package registry serves:
 * only the member the project implements.
 */
package be.devijver.wikipedia;

public interface SmartLinkResolver {
	/** The address a wiki link's target resolves to. */
	String resolve(String smartLink);
}
