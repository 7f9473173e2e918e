package com.telmerex;

/**
 * This interface defines item types of the objects in Telmerex Core. <br/>
 * However, these are only different ids for item types. They do not set anything on the resourses 
 * used by the content deliverer themselves. <br/>
 */
public interface ItemTypes
{

    /** Type NULL. */
    int NULL                   = 0x0;

    /** Type NULL. */
    int IDNULL                 = -1;

    /** Type publication. */
    int PUBLICATION            = 0x1;

    /** Type folder. */
    int FOLDER                 = 0x2;

    /** Type structure group. */
    int STRUCTURE_GROUP        = 0x4;

    /** Type schema. */
    int SCHEMA                 = 0x8;

    /** Type component. */
    int COMPONENT              = 0x10;

    /** Type component template. */
    int COMPONENT_TEMPLATE     = 0x20;

    /** Type page. */
    int PAGE                   = 0x40;

    /** Type page template. */
    int PAGE_TEMPLATE          = 0x80;

    /** Type target group. */
    int TARGET_GROUP           = 0x100;

    /** Type publication target. */
    int PUBLICATION_TARGET     = 0x200;

    /** Type target type. */
    int TARGET_TYPE            = 0x2000000;

    /** Type transaction. */
    int TRANSACTION = 0x10400;

    /**
     * A single bit, one above TARGET_TYPE (0x2000000), so it does not overlap any other single-bit
     * core type when combined with OR.
     */
    int TARGET_DESTINATION     = 0x4000000;
}
