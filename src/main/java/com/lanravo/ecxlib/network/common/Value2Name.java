/*
 * Serializable pair of a string value and its display name.
 */
package com.lanravo.ecxlib.network.common;

import java.io.Serializable;

public class Value2Name implements Serializable {
    public String value;
    public String name;
}
