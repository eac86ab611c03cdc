/*
 * Plain holder for a server resource's id, name, paths and suffix.
 */
package com.lanravo.ecxlib.network.entity;

/**
 * 服务器上的资源（推送中的资源）
 */
public class Resource {
    public String id;
    public String name;
    public String path;
    public String imgpath;
    public String suffix;
}
