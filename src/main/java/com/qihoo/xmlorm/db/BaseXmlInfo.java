package com.qihoo.xmlorm.db;

import com.qihoo.orm.core.DbTable;

/**
 * A manifest element bound from XML and stored as a table row.
 */
public abstract class BaseXmlInfo extends DbTable {

    /**
     * Copies what this element inherits (package name, scope, owning component) from its parent
     * element; called top-down after parsing.
     */
    public abstract void process(Object parent);
}
