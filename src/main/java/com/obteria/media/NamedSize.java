package com.obteria.media;

/**
 * A simple wrapper class which holds a name and a size.
 */
class NamedSize
{

	private String name;
	private long size;

	NamedSize()
	{
		name = "";
		size = 0;
	}

	NamedSize(String n, long s)
	{
		name = n;
		size = s;
	}

	String getName()
	{
		return name;
	}

	void setSize(long s)
	{
		size = s;
	}

	void setName(String n)
	{
		name = n;
	}

	long getSize()
	{
		return size;
	}
}
