/*
 * Checks the static currency, rounding and validation functions of PAScl by calling them directly,
 * not through CALL. The currency functions take five currency codes as separate slot arguments and
 * answer with a slot number or a rate. Only ToiZaks_Auto_VerArt reads the database, so the test
 * wraps its connection to record and then check every statement it opens.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Currency slots and rates, rounding, and the article and invoice checks of PAScl. */
class PASclTest extends StandInTest {
    @Test
    void multiValutCountsTheConfiguredCurrencies() {
        // Blank and empty slots are not counted, so three filled slots out of five give 3.
        assertEquals(0, PAScl.SclCalc_IsMultiValut("", " ", "", "", ""));
        assertEquals(3, PAScl.SclCalc_IsMultiValut("RUB", "", "USD", "", "EUR"));
    }

    @Test
    void valCurFindsTheSlotOrFallsBack() {
        // " EUR" still matches slot 3 despite its leading space. An unknown code falls back to 1.
        // An empty code gives the eighth argument (4) only when the seventh and tenth are both 1,
        // and otherwise the ninth (5).
        assertEquals(3, PAScl.SclCalc_ValCur(" EUR", "RUB", "USD", "EUR", "", "", 1, 4, 5, 1));
        assertEquals(1, PAScl.SclCalc_ValCur("GBP", "RUB", "USD", "EUR", "", "", 1, 4, 5, 1));
        assertEquals(4, PAScl.SclCalc_ValCur("", "RUB", "USD", "EUR", "", "", 1, 4, 5, 1));
        assertEquals(5, PAScl.SclCalc_ValCur("", "RUB", "USD", "EUR", "", "", 1, 4, 5, 0));
        assertEquals(5, PAScl.SclCalc_ValCur("", "RUB", "USD", "EUR", "", "", 0, 4, 5, 1));
    }

    @Test
    void valBasFindsTheSlotOrTakesTheSettingsBase() {
        // A matching code gives its slot, an unknown one gives 1, and an empty one gives the last
        // argument.
        assertEquals(2, PAScl.SclCalc_ValBas("USD", "RUB", "USD", "", "", "", 3));
        assertEquals(1, PAScl.SclCalc_ValBas("GBP", "RUB", "USD", "", "", "", 3));
        assertEquals(3, PAScl.SclCalc_ValBas("", "RUB", "USD", "", "", "", 3));
    }

    @Test
    void kurs12TakesTheRateBetweenTheBaseAndCurrentSlots() {
        // The last four arguments are the rates of slots 2 to 5, here 2, 3, 4 and 5. Index 0 of
        // rates is unused, so rates[slot] lines up with them.
        String[] v = {"RUB", "USD", "EUR", "CNY", "KZT"};
        double[] rates = {0, 0, 2, 3, 4, 5};
        for (int base = 1; base <= 5; base++) {
            for (int cur = 1; cur <= 5; cur++) {
                // Equal slots give 1. A current slot of 1 takes the base slot's rate. Otherwise
                // the current slot's rate is used. For example base 4 with current 1 gives 4, and
                // base 4 with current 2 gives 2.
                double expected = base == cur ? 1 : cur == 1 ? rates[base] : rates[cur];
                assertEquals(expected, PAScl.SclCalc_Kurs12(v[cur - 1], v[base - 1], v[0], v[1], v[2], v[3], v[4], 0, 0, 0, 0, 0, 2, 3, 4, 5),
                    "base " + base + ", current " + cur);
            }
        }
        // With both codes empty the result follows the integer arguments. A second one of 3 is
        // expected to give 3, and a 7 is expected to give 0.
        assertEquals(3, PAScl.SclCalc_Kurs12("", "", v[0], v[1], v[2], v[3], v[4], 1, 3, 0, 1, 1, 2, 3, 4, 5));
        assertEquals(0, PAScl.SclCalc_Kurs12("", "", v[0], v[1], v[2], v[3], v[4], 1, 7, 0, 1, 1, 2, 3, 4, 5));
    }

    @Test
    void roundGoesHalfToEven() {
        // 0.125 goes to 0.12 and 2.5 to 2.0, so halves round to even. A negative place count
        // rounds to tens: 1234 becomes 1230.
        assertEquals(0.12, PAScl.Round(0.125, 2));
        assertEquals(2.0, PAScl.Round(2.5, 0));
        assertEquals(33.33, PAScl.Round(100.0 / 3, 2));
        assertEquals(1230.0, PAScl.Round(1234, -1));
    }

    @Test
    void verArtComparesTheArticlesClassCategory() throws Exception {
        sql("INSERT INTO NameClSc (Class, Categor) VALUES ('c1', 'FOOD'), ('c2', NULL)",
            "INSERT INTO Tovar (Artcode, Class) VALUES ('a1', 'c1'), ('a2', 'c2')");
        // Method.invoke on db.connection() passes each call through unchanged, while any returned
        // Statement, prepared ones included, is kept for the closed check below.
        List<Statement> prepared = new ArrayList<>();
        Connection con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                Object result = method.invoke(db.connection(), args);
                if (result instanceof Statement) {
                    prepared.add((Statement) result);
                }
                return result;
            });

        // Returns 1 when the article's class category equals the given one after trimming, 0 for a
        // mismatch or an unknown article, and 2 when the category is NULL.
        assertEquals(1, PAScl.ToiZaks_Auto_VerArt(con, "a1", " FOOD "));
        assertEquals(0, PAScl.ToiZaks_Auto_VerArt(con, "a1", "TOYS"));
        assertEquals(0, PAScl.ToiZaks_Auto_VerArt(con, "a9", "FOOD"));
        assertEquals(2, PAScl.ToiZaks_Auto_VerArt(con, "a2", "FOOD"));
        // Four calls are expected to open exactly four statements, and each must be closed
        // afterwards.
        assertEquals(4, prepared.size());
        for (Statement statement : prepared) {
            assertTrue(statement.isClosed());
        }
    }

    @Test
    void verOnakldAcceptsOnlyKnownPrefixesForTheIpVersion() {
        // For version IP, in any letter case, only certain number prefixes pass. Any other version
        // accepts every number.
        assertEquals(1, PAScl.ToiZaks_Auto_VerOnakld("ip", "\u041c\u0411-17"));
        assertEquals(1, PAScl.ToiZaks_Auto_VerOnakld("IP", "No MT-5"));
        assertEquals(0, PAScl.ToiZaks_Auto_VerOnakld("IP", "X-17"));
        assertEquals(1, PAScl.ToiZaks_Auto_VerOnakld("PRO", "X-17"));
    }
}
