package co.mirivo.sdk.common;

import co.mirivo.sdk.util.ConversionUtil;
import co.mirivo.sdk.util.MapRetriever;
import co.mirivo.sdk.util.NullUtil;
import co.mirivo.sdk.util.ObjUtil;

import java.util.Map;

/**
 * The back end's meta fields, read from an object's JSON form so that a map and a bean work alike.
 */
public abstract class MetaFields {

    private static final String ID = "_id";
    private static final String TIMESTAMP = "_timestamp";

    public static String id(final Object object) {
        return MapRetriever.reqdStr(jsonMap(object), ID);
    }

    public static Long timestamp(final Object object) {
        return NullUtil.applyNullable(jsonMap(object).get(TIMESTAMP), ConversionUtil::asLong, null);
    }

    private static Map<String, Object> jsonMap(final Object object) {
        return MapRetriever.MAP_CLASS.cast(ObjUtil.jsonForm(object));
    }
}
