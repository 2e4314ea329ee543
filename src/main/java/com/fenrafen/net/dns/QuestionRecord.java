package com.fenrafen.net.dns;

/**
 * The question of a DNS message: the name, type and class asked for.
 */

public class QuestionRecord
{
	public QuestionRecord(String name, int type, int clazz)
	{
	}
}
