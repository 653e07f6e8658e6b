/*
 * Checks NumberLocator.lookupNumber on Indian mobile, landline and telemarketing numbers, foreign
 * and US numbers, and unknown series. The first value of the returned pair is the place and the
 * second is the operator.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import static org.junit.Assert.assertEquals;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.model.NamePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NumberLocatorTest {

    /**
     * The application context is passed with each lookup.
     */
    private static void assertFound(String place, String operator, String number) {
        NamePair result = NumberLocator.lookupNumber(number, RuntimeEnvironment.getApplication());
        assertEquals(place, result.getFirst());
        assertEquals(operator, result.getSecond());
    }

    @Test
    public void mobileSeriesGivesCircleAndOperator() {
        // This is the same 98100 series that the call tests expect to show Airtel in Delhi.
        assertFound("Delhi", "Airtel", "+919810012345");
    }

    @Test
    public void landlineGivesStdCityAndTheOperatorOfTheDigitAfterTheCode() {
        // STD code 22 (leading 0 dropped), then 6
        assertFound("Mumbai, Maharashtra", "Tata Indicom", "02261234567");
    }

    @Test
    public void foreignNumberGivesCapitalAndCountryOfTheLongestIsdCode() {
        // 0044 is checked with + and with 00 as the international prefix.
        assertFound("Abu Dhabi, United Arab Emirates", "World", "+97142123456");
        assertFound("London, United Kingdom", "World", "00442071234567");
    }

    @Test
    public void usNumberGivesAreaCodeCityAndWorld() {
        // Area code 212 gives the city, and every US number gets "World" as its operator.
        assertFound("New York, USA", "World", "+12125551234");
    }

    @Test
    public void telemarketingSeriesGivesCircleAndTeleMark() {
        // The 140 series is the telemarketing case.
        assertFound("Mumbai", "TeleMark", "+911402201234");
    }

    @Test
    public void unknownSeriesGivesUnknown() {
        // One unlisted case each for an Indian mobile, a +1 number, and a bare number starting
        // with 140.
        assertFound("Unknown", "Unknown", "9001234567");
        assertFound("Unknown", "Unknown", "+19995551234");
        assertFound("Unknown", "Unknown", "1409991234");
    }
}
