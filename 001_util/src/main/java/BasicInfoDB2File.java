/*
 * Exports vehicle lists from an Oracle database into fixed-width text files named .bin, one list
 * per run, chosen by the first command-line argument. main loads the driver class, URL, user and
 * password from ./config.properties into the shared g_strDB array. It then runs a small RFID_INFO
 * probe and dispatches to one runXxx wrapper, which creates an instance, calls its selectXxx
 * method and prints the elapsed seconds it returns. Each selectXxx opens its own connection
 * through getOrclConn, so g_strDB must be filled first. The exempt and RFID exports run in two
 * passes: rows are dumped to a CSV, updateExemptCarDB reads it back to store a CAR_NO_HEX code per
 * row, and the table is re-read by CAR_NO_HEX to write the PL file.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

/**
 * 기초 DB를 파일로 export 
 * DB로부터 데이터를 읽어 binary file(PL)로 생성한다.
 * <실행방법>
 * BasicInfoDB2File [param]
 * parameter에 따라서 아래와 같이 실행된다.
 * 0 : 경차 PL 생성(SmallCarPL.bin)
 * 1 : 면제 차량 PL 생성(ExemptCarPL.bin)
 * 2 : RFID 차량 PL 생성(RfidCarPL.bin)
 * 3 : 사전등록 차량 PL 생성(PreResigtPL.bin)
 * 4 : 미납 PL 생성(PenaltyPL.bin)
 * ex)
 * BasicInfoDB2File 0
 */

public class BasicInfoDB2File
{
	/**
	 * Labels printed by main as a menu for argument values 0 to 4; they are only displayed, and
	 * the dispatch compares the argument string itself.
	 */
	private static String[] strParam = new String[] { 
			"경차PL", 
			"면제PL", 
			"감면PL",
			"사전등록결제",
			"미닙내역",
    	}; 

	/**
	 * Connection settings shared by all instances: [0] driver class, [1] JDBC URL, [2] user, [3]
	 * password. Filled once by main and read by getOrclConn on every call; a property missing from
	 * the file leaves a null entry here.
	 */
	private static String[] g_strDB = new String[4];

	public static void main(String[] args)
	{
		// A failure to read the properties is only printed; execution goes on, and later
		// connection attempts fail inside their own catch blocks.
		try {
			String propFile = "./config.properties";
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(propFile);
			props.load(new BufferedInputStream(fis));
			fis.close();
			
			g_strDB[0] = props.getProperty("db_driver");
			g_strDB[1] = props.getProperty("db_connect");
			g_strDB[2] = props.getProperty("db_id");
			g_strDB[3] = props.getProperty("db_pw");
			// The password is replaced by a fixed mask in the log line.
			System.out.println(String.format("=== DB접속정보 : %s, %s, %s", g_strDB[1], g_strDB[2], "****")); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//RFID Query Test////////////////////////////////////////////////////
		testRfidQuery();
		/////////////////////////////////////////////////////////////////////
		
		for (int i=0; i<strParam.length; i++) {
			System.out.println(String.format("=== 실행 구분 : [%d] - %s", i, strParam[i])); 
		}

		// With no argument runGubun is empty, matches no branch and prints the invalid-parameter
		// message; the probe above has already run by then.
		String runGubun = args.length > 0 ? args[0] : "";
		System.out.println("=== 실행 구분 : " + runGubun);
		
		if (runGubun.equals("0"))
			runSCarInfoDB2File();
		else if (runGubun.equals("1"))
			runExemptCarInfoDB2File();
		else if (runGubun.equals("2"))
			runRfidCarInfoDB2File();
		else if (runGubun.equals("3"))
			runPreRegistInfoDB2File();
		else if (runGubun.equals("4"))
			runPenaltyInfo2File();
		else
			System.out.println("=== 잘못된 파라미터 입력 ");
	}
	
	/**
	 * Connectivity probe printing the first three columns of up to nine RFID_INFO rows (rownum <
	 * 10). Errors are printed, not rethrown, so main always continues to the export.
	 */
	private static void testRfidQuery()
	{
		//RFID Query Test////////////////////////////////////////////////////
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {
			// A first connection is opened and closed at once; the query below uses a second
			// connection.
			obj.getOrclConn().close();
    			
			OracleConnection conn = (OracleConnection)obj.getOrclConn();

			String sql = "select * from RFID_INFO where rownum < 10";
			
			//쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY, 
										ResultSet.CONCUR_READ_ONLY);
			//Statement에 Fetch Size를 설정해준다.
			stmt.setFetchSize(10000);
			ResultSet rs = stmt.executeQuery(sql);

			while (rs.next()) {
				System.out.println(String.format("%s, %s, %s", rs.getString(1), rs.getString(2), rs.getString(3)));
			}
			conn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		/////////////////////////////////////////////////////////////////////
	}

	private static void runSCarInfoDB2File()
	{
		// Each runXxx wrapper follows this pattern: a fresh instance, one select call, and the
		// elapsed seconds printed; an SQLException from closing resources is printed here.
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {

			double d = obj.selectBasicInfo2File();

			System.out.println("=== 소요시간 : " + d);
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	private static void runExemptCarInfoDB2File()
	{
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {

			double d = obj.selectExempt2File();
			System.out.println("=== 소요시간 : " + d);
			
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	private static void runRfidCarInfoDB2File()
	{
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {

			double d = obj.selectRfid2File();
			System.out.println("=== 소요시간 : " + d);
			
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	private static void runPreRegistInfoDB2File()
	{
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {

			double d = obj.selectPreRegistInfo2File();
			System.out.println("=== 소요시간 : " + d);
			
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	private static void runPenaltyInfo2File()
	{
		BasicInfoDB2File obj = new BasicInfoDB2File();
		try {

			double d = obj.selectPenaltyInfo2File();
			System.out.println("=== 소요시간 : " + d);
			
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Loads the driver class named in g_strDB[0] and opens a new connection on each call; the
	 * caller owns it and must close it.
	 */
	private Connection getOrclConn()   throws Exception {
        Class.forName(g_strDB[0]);
        Connection conn = DriverManager.getConnection(g_strDB[1], g_strDB[2], g_strDB[3]);
        return conn;
    }

	/**
	 * 소형승용차 기초 파일 생성 구문 
	 * - 소형승용차 기초 정보 DB로부터 파라메트릭파일(binary)로 생성한다. 
	 *  사용예)
	 *   BasicInfoDB2File 0
	 */
	
	private double selectBasicInfo2File()  throws SQLException
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
		OracleConnection conn = null;
        OraclePreparedStatement ps   = null;
        ResultSet rs   = null;
        
        int n = 0;
        
		String sql = "";
		String str = "";
       
		try {
            conn = (OracleConnection)getOrclConn();

			// The inner query sorts unsent rows (SEND_YN = 'N') by CAR_NO_HEX, and the outer
			// rownum < 11000 then keeps the first 10,999 of that order; filtering rownum on the
			// outer level is what makes the cap apply after sorting.
			sql = "select \r\n"
					+ "\t\t\tCAR_NO, \r\n"
					+ "\t\t\tREDU_CD,\r\n"
					+ "\t\t\tCAR_NO_HEX\r\n"
					+ "from ( \r\n"
					+ "\t\tselect\r\n"
					+ "\t\t      rownum, \r\n"
					+ "\t\t\tCAR_NO, \r\n"
					+ "\t\t\tREDU_CD,\r\n"
					+ "\t\t\tCAR_NO_HEX\r\n"
					+ "\t\tfrom TB_CFS_SCAR_PL_MST\r\n"
					+ "\t\twhere SEND_YN = 'N'\r\n"
					+ "        order by CAR_NO_HEX\r\n"
					+ ")\t\r\n"
					+ "where rownum < 11000\r\n"
					+ "\t";
			
			//쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY, 
										ResultSet.CONCUR_READ_ONLY);
			//Statement에 Fetch Size를 설정해준다.
			stmt.setFetchSize(10000);
			rs = stmt.executeQuery(sql);

			File file = new File("./SmallCarPL.bin");
			FileOutputStream fos = new FileOutputStream(file);

			while (rs.next()) {
				n++;
				
				//진행 상태를 100건 단위로 보여준다.
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}
				
				// Fields are joined with no separator: 10-digit sequence number, literal "00",
				// REDU_CD, CAR_NO_HEX. For n = 7, REDU_CD "1" and hex "AB" the record is
				// "0000000007001AB"; a null column is written as the text "null" by %s.
				str = String.format("%010d%s%s%s", n, "00", rs.getString(2), rs.getString(3));
				// getBytes() with no argument encodes with the platform default charset.
				fos.write(str.getBytes());
			}

			fos.close();

        }
        catch (Exception e) {
        	// Errors are printed and swallowed, and the method still returns the elapsed time, so
        	// a returned value does not show that the file is complete.
        	e.printStackTrace();
        }
        finally {
        	// Resources are closed in the reverse order of opening.
        	if(rs   != null) rs.close();
            if(ps   != null) ps.close();
            if(conn != null) conn.close();
        }

        long end = System.currentTimeMillis();

    		// 소요 시간 
    		return ( end - start )/1000.0;
	}
	

	/**
	 * Reads the CSV written just before this call and sets CAR_NO_HEX to PLUploader.runCarNo2Code
	 * of the second column. The row is matched on the first column: RFID_TAG when gubun is 1,
	 * otherwise ENFORCE_DATE formatted as YYYYMMDDHH24MISS in EXEMPT_CARS_INFO. Exceptions are
	 * rethrown, so the caller writes no PL file from values that were not updated.
	 */
	private double updateExemptCarDB(OracleConnection conn, int gubun)  throws Exception
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
        OraclePreparedStatement ps   = null;
       
		String sql = "";
       
		BufferedReader br = null;
		String strFile = "";
	    
		try {
			int n = 0;
			// gubun 1 updates RFID_INFO keyed by RFID_TAG from RfidCarNoHex.csv; any other value
			// updates EXEMPT_CARS_INFO keyed by the ENFORCE_DATE string from ExemptCarNoHex.csv.
			// The file names must match those written by selectRfid2File and selectExempt2File.
			if (gubun == 1) {
				sql = " update RFID_INFO ";
				sql = sql + " set CAR_NO_HEX = ? ";
				sql = sql + " where RFID_TAG = ? ";
				strFile = "./RfidCarNoHex.csv";
			}
			else {
				sql = " update EXEMPT_CARS_INFO ";
				sql = sql + " set CAR_NO_HEX = ? ";
				sql = sql + " where to_char(ENFORCE_DATE, 'YYYYMMDDHH24MISS') = ? ";
				strFile = "./ExemptCarNoHex.csv";
			}
			
			// Files.newBufferedReader decodes as UTF-8, matching the UTF-8 bytes the select
			// methods write for each data line.
			br = Files.newBufferedReader(Paths.get(strFile));
			String line = "";
			
			//PreparedStatement 생성
			ps = (OraclePreparedStatement) conn.prepareStatement(sql);

			while ((line = br.readLine()) != null) { 
				// 진행 상태를 보여준다.
				System.out.println("===== " + n);

				// 첫 줄(헤더)은 건너뛴다.
				n++;
				// n counts lines read including the header, so the first data line has n = 2; the
				// skipped line is the ",," placeholder the select methods write first.
				if (n == 1) continue;
				
				// 파일 구분자로 분류함
				String[] array = line.split(",", -1);
				
				// Any double quotes in either field are removed before the values are bound.
				String str1 = array[0].replaceAll("\"", "");
				String str2 = array[1].replaceAll("\"", "");

				String str3 = PLUploader.runCarNo2Code(str2);
				
				ps.setString(1, str3);
				ps.setString(2, str1);

				ps.addBatch();
				ps.clearParameters();
				
				// 10,000건 단위로 Commit 수행한다.
				if (n % 10000 == 0) {	
					// 배치 Update 수행함. executeBatch()
					ps.executeBatch();
					// 수행된 배치를 비움
					ps.clearBatch();
					// 트랜잭션을 처리함
					conn.commit();
					// 확인용
					System.out.println("===== commit ok");
				}				
				else {
					// 확인용
					if (n % 1000 == 0) {
						System.out.println("===== : " + n);
					}
				}
			}
			
			// 남은 배치를 수행함 
			ps.executeBatch();
			// 수행된 배치를 비움
			ps.clearBatch();
			// 트랜잭션을 처리함 
			conn.commit();
			
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
            if(br   != null) br.close();
            ps.close();
        }

		System.out.println("===== update ok");
        long end = System.currentTimeMillis();
		// The callers discard this elapsed time.
		return ( end - start )/1000.0;
	}
	
	private double selectExempt2File()  throws SQLException
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
		OracleConnection conn = null;
        OraclePreparedStatement ps   = null;
        ResultSet rs   = null;
        
        int n = 0;
        
		String sql = "";
		String str = "";
       
		try {
            conn = (OracleConnection)getOrclConn();

            // 자동 커밋 해제
            conn.setAutoCommit(false);

            // ENFORCE_DATE is rendered with the same 'YYYYMMDDHH24MISS' format the update later
            // matches on; if the two formats differ, no row is updated.
            sql = "select\r\n"
            		+ "    to_char(ENFORCE_DATE, 'YYYYMMDDHH24MISS') as ENFORCE_DATE, \r\n"
            		+ "    CAR_NO, \r\n"
            		+ "    NVL(COMPANY_KBN, '0'), \r\n"
            		+ "    NVL(POSITION_BODY, '0'),\r\n"
                    + "    NVL(EXEMPT_KBN, '0'), \r\n"
            		+ "    CAR_NO_HEX\r\n"
					+ "from EXEMPT_CARS_INFO\r\n"
					+ "order by CAR_NO_HEX";

			//쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY,
										ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			rs = stmt.executeQuery(sql);
			
			File file = new File("./ExemptCarNoHex.csv");
			FileOutputStream fos = new FileOutputStream(file);
			
			// Placeholder first line; updateExemptCarDB skips the first CSV line, so without it
			// the first data row would never be updated.
			str = ",,\r\n";
			fos.write(str.getBytes());
			
			while (rs.next()) {
				n++;
				
				// 진행 상태를 100건 단위로 보여준다.
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}
				
				//ENFORCE_DATE, CarNo
				str = String.format("%s,%s\r\n", rs.getString(1), rs.getString(2));
				// Data lines are written as UTF-8 so the reader in updateExemptCarDB decodes
				// CAR_NO the same way.
				fos.write(str.getBytes("UTF-8"));
			}

			fos.close();			
			
			//CSV의 CarNo를 16진수 코드로 변환하여 Table에 Update한다.
			updateExemptCarDB(conn, 0);
			
			// The second pass re-reads the table after the committed update, so it sorts by the
			// newly stored CAR_NO_HEX values.
			sql = "select\r\n"
            		+ "    CAR_NO, \r\n"
            		+ "    NVL(COMPANY_KBN, '0'), \r\n"
            		+ "    NVL(POSITION_BODY, '0'),\r\n"
                    + "    NVL(EXEMPT_KBN, '0'), \r\n"
            		+ "    CAR_NO_HEX\r\n"
					+ "from EXEMPT_CARS_INFO\r\n"
					+ "order by CAR_NO_HEX";

			// The same Statement is reused; the first result set is closed before the second query
			// runs.
			rs.close();
			rs = stmt.executeQuery(sql);

			// The sequence number restarts at 1 for the PL file.
			n = 0;
			file = new File("./ExemptCarPL.bin");
			fos = new FileOutputStream(file);
	    	
			while (rs.next()) {
				n++;

				// 진행 상태를 100건 단위로 보여준다.
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}
				
				// Record: 10-digit n, "00", EXEMPT_KBN (column 4) as two digits, CAR_NO_HEX. NVL
				// turns a null EXEMPT_KBN into '0', giving "00", and '3' gives "03"; a non-numeric
				// value throws NumberFormatException, which ends the export in the catch below.
				str = String.format("%010d%s%02d%s", n, "00", Integer.parseInt(rs.getString(4)), rs.getString(5));
				fos.write(str.getBytes());
				
			}

			fos.close();

        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if(rs   != null) rs.close();
            if(ps   != null) ps.close();
            if(conn != null) conn.close();
        }

        long end = System.currentTimeMillis();

    		// 소요 시간 
    		return ( end - start )/1000.0;
	}
	
	private double selectRfid2File()  throws SQLException
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
		OracleConnection conn = null;
        OraclePreparedStatement ps   = null;
        ResultSet rs   = null;
        
        int n = 0;
        
		String sql = "";
		String str = "";
       
		try {
            conn = (OracleConnection)getOrclConn();

            // 자동 커밋 해제
            conn.setAutoCommit(false);

            sql = "select\r\n"
            		+ "    RFID_TAG, \r\n"
            		+ "    CAR_NO, \r\n"
            		+ "    NVL(CAR_TYPE_KBN, '0'), \r\n"
            		+ "    NVL(DAMAGE_NO, 0),\r\n"
                    + "    NVL(WEEK_WRONG_NO, 0), \r\n"
            		+ "    CAR_NO_HEX\r\n"
					+ "from RFID_INFO\r\n"
					+ "order by CAR_NO_HEX";

			//쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY, 
										ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			rs = stmt.executeQuery(sql);

			File file = new File("./RfidCarNoHex.csv");
			FileOutputStream fos = new FileOutputStream(file);

			str = ",,\r\n";
			fos.write(str.getBytes());
				
			while (rs.next()) {
				n++;

				// 진행 상태를 100건 단위로 보여준다.
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
					// Every hundredth row also prints its CAR_NO.
					System.out.println("===== CAR_NO : " + rs.getString(2));
				}

				//RFID Tag, CarNo
				str = String.format("%s,%s\r\n", rs.getString(1), rs.getString(2));
				fos.write(str.getBytes("UTF-8"));
			}

			fos.close();
			
			//CSV의 CarNo를 16진수 코드로 변환하여 RfidTag 기준으로 Table에 Update한다.
			updateExemptCarDB(conn, 1);

			// Second pass: rows are ordered by the 14th character of RFID_TAG descending (Oracle
			// SUBSTR is 1-based), then by CAR_NO_HEX.
			sql = "select\r\n"
            		+ "    RFID_TAG, \r\n"
            		+ "    CAR_NO, \r\n"
            		+ "    NVL(CAR_TYPE_KBN, '0'), \r\n"
            		+ "    NVL(DAMAGE_NO, 0),\r\n"
                    + "    NVL(WEEK_WRONG_NO, 0), \r\n"
            		+ "    CAR_NO_HEX\r\n"
					+ "from RFID_INFO\r\n"
					+ "order by SUBSTR(RFID_TAG, 14, 1) desc, CAR_NO_HEX";

			rs.close();
			rs = stmt.executeQuery(sql);

			n = 0;
			file = new File("./RfidCarPL.bin");
			fos = new FileOutputStream(file);
	    	
			while (rs.next()) {
				n++;
					
				// 진행 상태를 100건 단위로 보여준다.
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}
				
				// substring(13,14) is the 0-based form of that same 14th character, so each record
				// starts with its sort key. Record: 10-digit n, "00", that character, the full
				// RFID_TAG, CAR_NO_HEX, DAMAGE_NO, WEEK_WRONG_NO; a tag shorter than 14 characters
				// throws StringIndexOutOfBoundsException.
				str = String.format("%010d%s%s%s%s%s%s", n, "00", rs.getString(1).substring(13,14), rs.getString(1),
								rs.getString(6), rs.getString(4), rs.getString(5));
				fos.write(str.getBytes());
			}

			fos.close();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if(rs   != null) rs.close();
            if(ps   != null) ps.close();
            if(conn != null) conn.close();
        }

        long end = System.currentTimeMillis();

		// 소요 시간 
		return ( end - start )/1000.0;
	}
	
	private double selectPreRegistInfo2File()  throws SQLException
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
		OracleConnection conn = null;
        OraclePreparedStatement ps   = null;
        ResultSet rs   = null;
        
        int n = 0;
        
		String sql = "";
		String str = "";
       
		try {
            conn = (OracleConnection)getOrclConn();

			sql = "\t\tselect \r\n"
					+ "\t\t\tCAR_NO_HEX,\r\n"
					+ "\t\t\tCAR_OWNER_CI,\r\n"
					+ "\t\t\tEXMP_CD,\r\n"
					+ "\t\t\tSECSN_YN\r\n"
					+ "\t\tfrom TB_CFS_PRP_INFO\r\n"
					+ "\t\torder by CAR_NO_HEX";

			//쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY, 
										ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			rs = stmt.executeQuery(sql);

			File file = new File("./PreResigtPL.bin");
			FileOutputStream fos = new FileOutputStream(file);
	    			
			while (rs.next()) {
				n++;
				
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}
				
				// Record: 10-digit n, "00", trimmed EXMP_CD (column 3), trimmed CAR_NO_HEX (column
				// 1); a null in either column makes trim() throw NullPointerException, which ends
				// the export in the catch below.
				str = String.format("%010d%s%s%s", n, "00", rs.getString(3).trim(), rs.getString(1).trim());
				fos.write(str.getBytes());
				
			}

			fos.close();
	    	
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if(rs   != null) rs.close();
            if(ps   != null) ps.close();
            if(conn != null) conn.close();
        }

        long end = System.currentTimeMillis();

		// 소요 시간 
		return ( end - start )/1000.0;
	}
	
	private double selectPenaltyInfo2File()  throws SQLException
	{
		// 시작 시간 
		long start = System.currentTimeMillis();
      	
		OracleConnection conn = null;
        OraclePreparedStatement ps   = null;
        ResultSet rs   = null;
        
        int n = 0;
        
		String sql = "";
		
		try {
            conn = (OracleConnection)getOrclConn();

            sql = "\t\tselect \r\n" 
            		+ "\t\t\tCAR_NO_HEX,\r\n"
					+ "\t\t\tCAR_OWNER_CI,\r\n"
					+ "\t\t\tEXMP_CD,\r\n"
					+ "\t\t\tSECSN_YN\r\n"
					+ "\t\tfrom TB_CFS_PRP_INFO\r\n"
					+ "\t\torder by CAR_NO_HEX";

			// 쿼리 수행 Statement 생성
			Statement stmt = conn.createStatement(
										ResultSet.TYPE_FORWARD_ONLY, 
										ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			rs = stmt.executeQuery(sql);
	
	    	StringBuilder strbuf = new StringBuilder();

			File file = new File("./PenaltyPL.bin");
			FileOutputStream fos = new FileOutputStream(file);

			while (rs.next()) {
				n++;
				if (n % 100 == 0) {
					System.out.println("===== : " + n);
				}

				// Record: trimmed CAR_NO_HEX, 4-digit n, 10-digit total, then five fixed 36-character
				// entries (14+2+2+8+2+8), the first min(n, 5) filled.
				strbuf.append(String.format("%s", rs.getString(1).trim()));
				// %04d pads to four digits but widens from n = 10,000, so from that row on each
				// record is one character longer.
				strbuf.append(String.format("%04d", n));
				// The total is 2000 times n, so row 3 gives "0000006000"; the product is int
				// arithmetic and overflows once n exceeds 1,073,741.
				strbuf.append(String.format("%010d", 2000 * n));
				
				int i = 0;
				// i stops at min(n, 5): row 1 fills one entry, and rows 5 and later fill all five
				// with the same literal values.
				for (i = 0; i < n && i < 5; i++) {
					strbuf.append(String.format("%s", "20190618000000"));
					strbuf.append(String.format("%s", "01"));
					strbuf.append(String.format("%s", "01"));
					strbuf.append(String.format("%08d", 2000));
					strbuf.append(String.format("%s", "00"));
					strbuf.append(String.format("%s", "20191010"));
				}

				// 남은 항목은 공백으로 채운다.
				for (int j = 0; j < 5 - i; j++) {
					strbuf.append(String.format("%14s", " "));
					strbuf.append(String.format("%2s", " "));
					strbuf.append(String.format("%2s", " "));
					strbuf.append(String.format("%8s", " "));
					strbuf.append(String.format("%2s", " "));
					strbuf.append(String.format("%8s", " "));
				}
				
				fos.write(strbuf.toString().getBytes());
				// Clears the buffer for the next row; without this each write would repeat all
				// earlier records.
				strbuf.setLength(0);
			}

			fos.close();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if(rs   != null) rs.close();
            if(ps   != null) ps.close();
            if(conn != null) conn.close();
        }
        long end = System.currentTimeMillis();		// 소요 시간 
		return ( end - start )/1000.0;
	}
	
}
