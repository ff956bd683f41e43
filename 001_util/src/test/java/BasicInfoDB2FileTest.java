/*
 * Runs each mode of BasicInfoDB2File.main against a live H2 TCP server. It checks the fixed-width
 * .bin and CSV files the program leaves in the working directory, and the CAR_NO_HEX columns it
 * fills. startDatabase runs once: it picks a free port, starts the server, sets the static url,
 * and writes config.properties and the db.ip/db.port properties, so it must come before any call
 * to connect. loadSchema rebuilds the sample schema before each test, so no test sees another
 * test's inserts or updates. run, file and column are the helpers for reading the program's
 * console output, its files and the database values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.DBConnection;

/** Runs the exports against the sample schema on an H2 server reached through the Oracle stand-in. */
class BasicInfoDB2FileTest {
    static Server h2;
    /**
     * Set by startDatabase once the port is known; connect and column depend on it.
     */
    static String url;

    @BeforeAll
    static void startDatabase() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket closes at the end of the try, so
        // the H2 server can bind that number next.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Without a basedir system property the parent of the working directory is used;
        // loadSchema finds sample/schema.sql from the same base.
        Path base = Paths.get(System.getProperty("basedir", ".."));
        // -ifNotExists lets the first connection create the SAMPLEDB database, and -baseDir keeps
        // its files under target/h2.
        h2 = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists",
                "-baseDir", base.resolve("target/h2").toString()).start();
        // Thin-driver URL of the form host:port:SID, aimed at the port the H2 server listens on.
        url = "jdbc:oracle:thin:@127.0.0.1:" + port + ":SAMPLEDB";
        // Written to the working directory, replacing any earlier file; the EUC-KR test copies it
        // from here.
        Files.write(Paths.get("config.properties"), List.of("db_driver=oracle.jdbc.driver.OracleDriver",
                "db_connect=" + url, "db_id=DB_USER", "db_pw=DB_PASSWORD"));
        System.setProperty("db.ip", "127.0.0.1");
        System.setProperty("db.port", String.valueOf(port));
    }

    @AfterAll
    static void stopDatabase() {
        h2.stop();
    }

    @BeforeEach
    void loadSchema() throws Exception {
        // DROP ALL OBJECTS empties the database, so every test starts from schema.sql alone;
        // penaltiesFillAtMostFiveEntries, for one, quadruples a table that later tests must see at
        // its sample size.
        try (Connection c = connect()) {
            c.createStatement().execute("DROP ALL OBJECTS");
            RunScript.execute(c, Files.newBufferedReader(
                    Paths.get(System.getProperty("basedir", ".."), "sample/schema.sql")));
        }
    }

    static Connection connect() throws Exception {
        // Loads the driver class so that DriverManager can find it for the URL.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        return DriverManager.getConnection(url, "DB_USER", "DB_PASSWORD");
    }

    /**
     * Swaps System.out for a UTF-8 buffer while main runs and returns what main printed; the
     * finally block restores the console even when main throws.
     */
    static String run(String mode) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            BasicInfoDB2File.main(new String[] { mode });
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads an output file, relative to the working directory, as UTF-8.
     */
    static String file(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first column of every row as a string, in the query's order.
     */
    static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) values.add(rs.getString(1));
        }
        return values;
    }

    @Test
    void smallCarsExportUnsentRowsInHexOrder() throws Exception {
        // Mode 0 writes two 24-character records: a ten-digit running number, four digits, then
        // the ten-character plate code, with 0001002345 sorted before 9912003456.
        run("0");
        assertEquals("000000000100020001002345" + "000000000200019912003456", file("SmallCarPL.bin"));
    }

    @Test
    void exemptCarsGetTheirHexCodeThenExport() throws Exception {
        // Mode 1 fills CAR_NO_HEX first and then exports. The CSV starts with an empty ",," row,
        // uses CRLF endings, and lists a fourteen-digit value and the plate. The codes match
        // PLUploaderTest's: 123가4567 gives 8123004567.
        run("1");
        assertEquals(",,\r\n20240102030405,12가3456\r\n20240103100000,123가4567\r\n", file("ExemptCarNoHex.csv"));
        assertEquals(List.of("9912003456", "8123004567"),
                column("select CAR_NO_HEX from EXEMPT_CARS_INFO order by ENFORCE_DATE"));
        // The records sort by code, so 8123004567 comes first even though its row is later by
        // ENFORCE_DATE.
        assertEquals("000000000100008123004567" + "000000000200039912003456", file("ExemptCarPL.bin"));
    }

    @Test
    void rfidCarsGetTheirHexCodeThenExportByTagClass() throws Exception {
        // Mode 2 does the same for RFID_INFO: a CSV of tag and plate, then 39-character records of
        // running number, three digits, 14-character tag, plate code and two digits.
        run("2");
        assertEquals(",,\r\nRF000000000011,서울12가3456\r\nRF000000000022,34나5678\r\n", file("RfidCarNoHex.csv"));
        assertEquals(List.of("0012003456", "9934015678"), column("select CAR_NO_HEX from RFID_INFO order by RFID_TAG"));
        assertEquals("0000000001002RF000000000022993401567803" + "0000000002001RF000000000011001200345610",
                file("RfidCarPL.bin"));
    }

    @Test
    void preRegisteredCarsExportTrimmed() throws Exception {
        run("3");
        assertEquals("000000000100028123004567" + "000000000200019912003456", file("PreResigtPL.bin"));
    }

    @Test
    void penaltiesExportOneEntryPerRowNumberPaddedToFive() throws Exception {
        run("4");
        // One 36-character entry is 14 + 2 + 2 + 8 + 2 + 8 characters. A record is the plate code,
        // a four-digit count, a ten-digit amount and five entry slots, with unused slots filled by
        // 36 spaces. Here 8123004567 has one entry totalling 2000 and 9912003456 has two totalling
        // 4000.
        String entry = "20190618000000" + "01" + "01" + "00002000" + "00" + "20191010";
        String blank = " ".repeat(36);
        assertEquals("8123004567" + "0001" + "0000002000" + entry + blank.repeat(4)
                + "9912003456" + "0002" + "0000004000" + entry + entry + blank.repeat(3), file("PenaltyPL.bin"));
    }

    @Test
    void penaltiesFillAtMostFiveEntries() throws Exception {
        // Each insert-select doubles the table, so after both statements every penalty row appears
        // four times.
        try (Connection c = connect()) {
            c.createStatement().execute("insert into TB_CFS_PRP_INFO select * from TB_CFS_PRP_INFO");
            c.createStatement().execute("insert into TB_CFS_PRP_INFO select * from TB_CFS_PRP_INFO");
        }
        run("4");
        String entry = "20190618000000" + "01" + "01" + "00002000" + "00" + "20191010";
        String pl = file("PenaltyPL.bin");
        // 8 × (10 + 4 + 10 + 5 × 36) = 8 × 204 = 1632 characters.
        assertEquals(8 * (10 + 4 + 10 + 5 * 36), pl.length());
        // The last record counts 8 rows worth 16000 (8 × 2000), yet it holds only five entries.
        assertTrue(pl.endsWith("0008" + "0000016000" + entry.repeat(5)));
    }

    @Test
    void exemptHexCodesUnderANonUtf8DefaultCharset() throws Exception {
        // Runs mode 1 in a separate JVM with file.encoding set to EUC-KR, inside its own directory
        // that holds a copy of config.properties. Its output is discarded; it must exit with 0 and
        // store the same plate codes as under UTF-8.
        Path dir = Files.createDirectories(Paths.get("euckr"));
        Files.copy(Paths.get("config.properties"), dir.resolve("config.properties"), StandardCopyOption.REPLACE_EXISTING);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=EUC-KR", "-cp", System.getProperty("java.class.path"), "BasicInfoDB2File", "1")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        assertEquals(List.of("9912003456", "8123004567"),
                column("select CAR_NO_HEX from EXEMPT_CARS_INFO order by ENFORCE_DATE"));
    }

    @Test
    void anyOtherArgumentPrintsTheWrongParameterLine() throws Exception {
        // Argument 5 selects no mode, so main prints a line ending in this message and the
        // platform line separator.
        assertTrue(run("5").endsWith("=== 잘못된 파라미터 입력 " + System.lineSeparator()));
    }

    @Test
    void dbConnectionRunsStatementsAtTheConfiguredAddress() throws Exception {
        // Goes through DBConnection rather than connect(): after connect and auto-commit, execute
        // runs the prepared update and executeQuery runs the count, which must find one row marked
        // X; close must close the con connection.
        DBConnection db = new DBConnection();
        db.connect();
        db.setAutoCommit(true);
        PreparedStatement update = db.con.prepareStatement("update TB_CFS_PRP_INFO set SECSN_YN = ? where EXMP_CD = ?");
        update.setString(1, "X");
        update.setString(2, "01");
        db.execute(update);
        PreparedStatement count = db.con.prepareStatement("select count(*) from TB_CFS_PRP_INFO where SECSN_YN = ?");
        count.setString(1, "X");
        ResultSet rs = db.executeQuery(count);
        rs.next();
        assertEquals(1, rs.getInt(1));
        db.close();
        assertTrue(db.con.isClosed());
    }
}
