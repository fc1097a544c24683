package com.obterex.sdk;

import static org.junit.Assert.assertEquals;

import com.obterex.dreamdetective.AppHarness;
import java.util.Locale;
import org.junit.Test;

public class GameLanguageTest extends AppHarness {

    @Test
    public void gameLanguageSetsTheActivitysLocale() {
        ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.SimplifiedChinese);
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().locale);
        ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.Korean);
        assertEquals("ko", activity.getResources().getConfiguration().locale.getLanguage());
    }
}
