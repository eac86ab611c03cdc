/*
 * Event carrying one integer type code, set through its constructor.
 */
package com.lanravo.drawapp.fragment;

public class RegisterMsg
{
public int type=0;
public RegisterMsg(int typ)
{
 type = typ;
}
}
