package com.calvitec.twonav;

import j$.util.function.Predicate;

public final class NameMatchPredicate implements Predicate
{
	public final String expectedName;

	@Override
	public final boolean test(Object guess)
	{
		// Each tested object must be a c_2, otherwise this throws ClassCastException.
		return ((c.a.a.g0.c_2)guess).b().equals(expectedName);
	}

	public NameMatchPredicate(String aName)
	{
		expectedName = aName;
	}
}
