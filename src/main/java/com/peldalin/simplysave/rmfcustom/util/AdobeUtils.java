/*
 * Parses a deep-link query string into an AdobeDeepLinkParameter, but only for five project names
 * matched case-insensitively after a null and blank check; any other name returns null without
 * parsing. Any exception while parsing, such as a null query, is printed and also yields null.
 */
package com.peldalin.simplysave.rmfcustom.util;

import com.peldalin.simplysave.rmfcustom.model.AdobeDeepLinkParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdobeUtils {

    public static AdobeDeepLinkParameter getAdobeDeepLinkParameter(final String params, final String projectName)
    {

        try{


            //check if valid deeplink is present


            if(projectName != null && projectName.trim().length() > 0 && (projectName .equalsIgnoreCase("sschild")
                    || projectName.equalsIgnoreCase("ssgold")
                    || projectName.equalsIgnoreCase("ssretirement")
                    || projectName.equalsIgnoreCase("sstax")
                    || projectName.equalsIgnoreCase("sssimplysave") )) {

                // Keys and values are URL-decoded, so "rcid=a%20b&kwd=x" gives rcid "a b" and kwd
                // "x"; keys missing from the map give null fields.
                Map<String,String> map=splitQuery(params);

                AdobeDeepLinkParameter parameters=new AdobeDeepLinkParameter();
                parameters.setRcid(map.get(Constants.ADOBE_RCID));
                parameters.setAdgr(map.get(Constants.ADOBE_ADGR));
                parameters.setKwd(map.get(Constants.ADOBE_KWD));
                parameters.setRmf_campaign(map.get(Constants.ADOBE_RMF_CAMPAIGN));
                parameters.setRmf_medium(map.get(Constants.ADOBE_RMF_MEDIUM));
                parameters.setRmf_source(map.get(Constants.ADOBE_RMF_SOURCE));
                return parameters;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Splits at the first '=' only, so "a=b=c" maps a to "b=c", and a later duplicate key
            // overwrites the earlier value. A pair with no '=', including the single empty pair of
            // an empty query, gives idx -1, and substring then throws.
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
