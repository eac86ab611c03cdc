/*
 * Serializable pair of a string id and its display name.
 */
package com.lanravo.ecxlib.network.common;

import java.io.Serializable;

public class Id2Name implements Serializable {
    public String id;
    public String name;
}
