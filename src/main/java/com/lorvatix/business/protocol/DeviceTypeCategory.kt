/*
 * Holds one category node, whose child list nests further nodes into a tree.
 */
package com.lorvatix.business.protocol

data class DeviceTypeCategory(
    //分类的id
    var cid : String,
    //分类等级
    var pid : String,
    //分类名称
    var name : String,
    //子节点
    var child : List<DeviceTypeCategory>
)
