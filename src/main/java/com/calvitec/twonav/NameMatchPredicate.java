/*
 * Matches billing query results whose message equals the name given at construction.
 */
package com.calvitec.twonav;

import java.util.function.Predicate;

public final class NameMatchPredicate implements Predicate
{
	public final String expectedName;

	@Override
	public final boolean test(Object guess)
	{
		// An argument that is not a QueryResult throws ClassCastException, and a null message
		// throws NullPointerException.
		return ((com.calvitec.billing.result.QueryResult)guess).getMessage().equals(expectedName);
	}

	public NameMatchPredicate(String aName)
	{
		expectedName = aName;
	}
}
