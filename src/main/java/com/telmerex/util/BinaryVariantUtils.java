package com.telmerex.util;

/**
 * Utility class for transformation between old and new variant identifiers.
 * New variant id is empty string, old variant id is "[#def#]" value.
 */
public class BinaryVariantUtils
{
    //Prevent to instantiation of BinaryVariantUtils
    private BinaryVariantUtils()
    {
    }

    public static final String DEFAULT_VARIANT_ID_VALUE = "[#def#]";

    /**
     * Normalizes variantId.
     * If variantId empty, varianId converts to old value (DEFAULT_VARIANT_ID_VALUE),
     * otherways variantId converts to lower case
     *
     * @param variantId variantId
     * @return normalized variantId
     */
    public static String normalizeVariantId(String variantId)
    {
        // An empty id maps to the old default marker, and any other id is lower-cased, so "Mobile"
        // is stored as "mobile".
        return StringUtils.isEmpty(variantId) ? DEFAULT_VARIANT_ID_VALUE : variantId.toLowerCase();
    }

    /**
     * DeNormalizes variantId.
     * If variantId equals to default value (OLD value DEFAULT_VARIANT_ID_VALUE or is empty),
     * variantId converts to null value,
     * otherways variantId not changes
     *
     * @param variantId variantId
     * @return un normalized variantId
     */
    public static String denormalizeVariantId(String variantId)
    {
        // This does not round-trip: normalizeVariantId("") gives "[#def#]", which comes back here
        // as null, not as "".
        return isEmptyVariantId(variantId) ? null : variantId;
    }

    /**
     * Checks if variantId empty
     *
     * @param variantId variatnId
     * @return has recognized variantId generated as empty
     */
    public static boolean isEmptyVariantId(String variantId)
    {
        // The constant is the receiver, so a null variantId reaches the second check instead of
        // throwing. The match ignores case, so "[#DEF#]" also counts as empty.
        return DEFAULT_VARIANT_ID_VALUE.equalsIgnoreCase(variantId) || StringUtils.isEmpty(variantId);
    }

}
