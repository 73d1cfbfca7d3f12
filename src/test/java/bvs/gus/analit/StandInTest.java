package bvs.gus.analit;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import db2stub.Db2;

/** Each test gets a new database on the DB2 stand-in and talks to it as a client would. */
abstract class StandInTest {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    Db2 db;

    @BeforeEach
    void openDatabase() throws Exception {
        db = new Db2("jdbc:h2:mem:analit" + DATABASES.incrementAndGet());
    }

    @AfterEach
    void closeDatabase() throws Exception {
        db.close();
    }

    /** Runs statements that set up rows. */
    void sql(String... statements) throws Exception {
        for (String statement : statements) {
            db.execute(statement);
        }
        db.commit();
    }

    /** Runs a CALL and gives its result row, column label to trimmed value, then commits. */
    Map<String, String> call(String statement) throws Exception {
        List<Map<String, String>> rows = read(db.execute(statement));
        db.commit();
        return rows.get(0);
    }

    /** The rows of a query, column label to trimmed value (null for NULL). */
    List<Map<String, String>> rows(String query) throws Exception {
        return read(db.execute(query));
    }

    /** The first column of a query's rows, trimmed, joined with commas. */
    String values(String query) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : rows(query)) {
            values.add(String.valueOf(row.values().iterator().next()));
        }
        return String.join(",", values);
    }

    private static List<Map<String, String>> read(ResultSet rs) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String value = rs.getString(i);
                row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), value == null ? null : value.trim());
            }
            rows.add(row);
        }
        return rows;
    }
}
