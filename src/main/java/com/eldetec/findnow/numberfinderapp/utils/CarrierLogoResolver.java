/*
 * Maps carrier names to drawable resource ids. A lazily created singleton fills a static
 * CarrierLogoMap in its constructor, and the static getLogoResId looks up a trimmed name in that
 * map, returning -1 for names it doesn't know. getInstance must have run once before getLogoResId,
 * because the map is built only in the constructor. Until then logoMap is null, so the lookup
 * lands in the catch and returns -1.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import com.eldetec.findnow.numberfinderapp.R;

import java.util.HashMap;
import java.util.Map;

public class CarrierLogoResolver {
    /**
     * Static, but filled by the instance constructor; every call to getLogoResId reads this one
     * map.
     */
    private static CarrierLogoMap logoMap;
    private static CarrierLogoResolver instance;

    public static CarrierLogoResolver getInstance(){
        if(instance == null)
            instance = new CarrierLogoResolver();
        return instance;
    }
    private CarrierLogoResolver(){
        logoMap = new CarrierLogoMap();
        registerLogos();
    }
    public class CarrierLogoMap {
        private final Map<String, Object> logos = new HashMap<>();

        /**
         * The lookup is exact and case-sensitive, so "airtel" misses while "Airtel" hits; a
         * missing name gives null, which fails the instanceof check and returns -1.
         */
        public int getResId(final String name) {
            final Object logo = logos.get(name);
            if (logo instanceof Integer)
                return (int) logo;
            return -1;
        }
        public void putLogo(final String name, final int resId) {
            logos.put(name, resId);
        }
    }
    /**
     * Several names share one drawable, e.g. "Airtel" and "Bharti Airtel"; both casings of
     * "Unknown" are registered because lookups are case-sensitive.
     */
    private void registerLogos() {
        logoMap.putLogo("Airtel",R.drawable.airtel);
        logoMap.putLogo("Bharti Airtel",R.drawable.airtel);
        logoMap.putLogo("Aircel",R.drawable.aircel);
        logoMap.putLogo("BSNL",R.drawable.bsnl);
        logoMap.putLogo("Etisalat",R.drawable.estisat);
        logoMap.putLogo("Idea",R.drawable.idea);
        logoMap.putLogo("Spice",R.drawable.idea);
        logoMap.putLogo("Loop Mobile",R.drawable.loopmobile);
        logoMap.putLogo("Reliance",R.drawable.reliancecommunications);
        logoMap.putLogo("STel",R.drawable.stel);
        logoMap.putLogo("Uninor",R.drawable.uninor);
        logoMap.putLogo("Telenor",R.drawable.telenor);
        logoMap.putLogo("Videocon Telecom",R.drawable.videoconlogo);
        logoMap.putLogo("Tata Docomo",R.drawable.tatadocomo);
        logoMap.putLogo("Virgin Mobile",R.drawable.virginmobile);
        logoMap.putLogo("Vodafone",R.drawable.vodafone);
        logoMap.putLogo("Tata Indicom",R.drawable.tataindicom);
        logoMap.putLogo("Ping Mobile",R.drawable.pingmobile);
        logoMap.putLogo("T24 Mobile",R.drawable.tmobile);
        logoMap.putLogo("MTS",R.drawable.mtsindia);
        logoMap.putLogo("MTNL",R.drawable.mtnl);

        logoMap.putLogo("Unknown",R.drawable.unknown);
        logoMap.putLogo("unknown",R.drawable.unknown);
        logoMap.putLogo("World",R.drawable.worldglobe);
        logoMap.putLogo("Landline",R.drawable.phone_icon_land);
        logoMap.putLogo("TeleMark",R.drawable.telecaller);
        logoMap.putLogo("Jio",R.drawable.reliance_jio);

    }
    /**
     * Trims surrounding whitespace, so " Jio " resolves like "Jio"; a null carrier throws in trim
     * and is caught, returning -1.
     */
    public static int getLogoResId(String carrier){
        try{
            String name = carrier.trim();
            return logoMap.getResId(name);
        }
        catch(Exception ex){
            return -1;
        }
    }

}
