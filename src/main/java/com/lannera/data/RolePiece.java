/*
 * Plain holder for one step of a role: speed, slope and time as ints.
 */
package com.lannera.data;

public class RolePiece
{
	public int Speed;
	public int Slope;
	public int Time;
}
