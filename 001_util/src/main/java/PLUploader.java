/*
 * Converts a vehicle plate string into a ten-character hexadecimal code made of five two-digit
 * fields: region, class number, class letter and two number pairs. runCarNo2Code trims and strips
 * the input, picks a layout from its length or from three special words, slices it into fields,
 * and looks the text fields up in the tables built by getRegion and getCarClass. Digit fields are
 * parsed as hex, so decimal digits format back unchanged. An unknown region or letter, or any run
 * of four zeros, yields "0000000000".
 */
import java.util.HashMap;
import java.util.Map;

public class PLUploader {

    public PLUploader() {

    }

    /**
     * "관" is not a key in the class-letter table, so this call yields the all-zero code, and the
     * result is not printed.
     */
    public static void main(String[] args) {

        runCarNo2Code("01관0005");
    }


    /**
     * Contents	│String의 값이 숫자인지 아닌지 판별
     *
     * @param s
     * @return boolean
     */
    public static boolean isNumeric(String s) {
        // Accepts an optional leading minus, one or more digits and an optional fraction, so "123"
        // and "-1.5" match but "12가" and "" do not.
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Contents	│번호판 코드 변환 함수
     *
     * @param strCarNo 차량번호
     * @return 10자리 16진수 코드, 변환 불가 시 "0000000000"
     */
    public static String runCarNo2Code(String strCarNo) {

        int nCarNoLength = strCarNo.length();

        short nType;
        short nClass;
        short nLicenseClass;
        short nLicenseNo;
        short nLicenseType;

        String strCarNoF;

        strCarNo = strCarNo.trim();
        // trim only removes leading and trailing whitespace, so this also removes inner spaces:
        // "서울 12가 3456" becomes "서울12가3456" before the length is taken again.
        strCarNo = strCarNo.replaceAll(" ", "");
        nCarNoLength = strCarNo.length();

        // The check runs on the stripped string and matches four zeros anywhere, so "12가0000"
        // returns the zero code before any field is parsed.
        if(strCarNo.contains("0000")) {
            return "0000000000";
        }

        // Any of the three words anywhere in the string sends it to the special-plate branch at
        // the end.
        if(strCarNo.indexOf("외교") < 0 && strCarNo.indexOf("영사") < 0 && strCarNo.indexOf("국기") < 0) {

            // A seven-character plate has no region, so the fixed "전국" code is used; "12가3456"
            // gives "9912003456".
            if(nCarNoLength == 7){
                nType = getRegion("전국");
                // Short.parseShort throws NumberFormatException when a slice holds a non-hex
                // character, and nothing here catches it, so a misplaced letter fails the whole
                // call rather than returning the zero code.
                nClass = Short.parseShort(strCarNo.substring(0, 2),16);
                nLicenseClass = getCarClass(strCarNo.substring(2, 3));
                nLicenseNo = Short.parseShort(strCarNo.substring(3, 5),16);
                nLicenseType = Short.parseShort(strCarNo.substring(5, 7),16);
                if(nLicenseClass < 0) {
                    return "0000000000";
                }
            } else if(nCarNoLength == 8) {
                String temp = strCarNo.substring(0, 3);
                // Three leading digits mean a one-digit region key; "123가4567" maps "1" to 81 and
                // gives "8123004567".
                if(isNumeric(temp)){
                    nType = getRegion(strCarNo.substring(0, 1));
                    nClass = Short.parseShort(strCarNo.substring(1, 3),16);
                    nLicenseClass = getCarClass(strCarNo.substring(3, 4));
                    nLicenseNo = Short.parseShort(strCarNo.substring(4, 6),16);
                    nLicenseType = Short.parseShort(strCarNo.substring(6, 8),16);
                    if(nType < 0 || nLicenseClass < 0) {
                        return "0000000000";
                    }
                } else {
                    // Otherwise a two-character region is followed by a single class digit, which
                    // %02X pads; "서울1가2345" gives "0001002345".
                    nType = getRegion(strCarNo.substring(0, 2));
                    nClass = Short.parseShort(strCarNo.substring(2, 3),16);
                    nLicenseClass = getCarClass(strCarNo.substring(3, 4));
                    nLicenseNo = Short.parseShort(strCarNo.substring(4, 6),16);
                    nLicenseType = Short.parseShort(strCarNo.substring(6, 8),16);
                    if(nType < 0 || nLicenseClass < 0) {
                        return "0000000000";
                    }
                }
            } else {
                // Lengths from zero to six reach here and get the zero code without slicing.
                if(nCarNoLength < 9) {
                    return "0000000000";
                }
                // Any other length of nine or more is read as a two-character region, two class
                // digits and the letter at index 4. For example, "서울12가3456" gives "0012003456".
                nType = getRegion(strCarNo.substring(0, 2));
                nClass = Short.parseShort(strCarNo.substring(2, 4),16);
                nLicenseClass = getCarClass(strCarNo.substring(4, 5));
                nLicenseNo = Short.parseShort(strCarNo.substring(5, 7),16);
                nLicenseType = Short.parseShort(strCarNo.substring(7, 9),16);
                if(nType < 0 || nLicenseClass < 0) {
                    return "0000000000";
                }
            }
        } else { //외교, 영사, 국기 번호판
            // Hyphens are removed and the first two characters are assumed to be the special word;
            // "외교123-456" becomes "외교123456" and gives "9812983456". A stripped string shorter
            // than eight characters makes substring throw.
            strCarNoF = strCarNo.replaceAll("-", "");
            nType = getRegion("외교");
            nClass = Short.parseShort(strCarNoF.substring(2, 4),16);
            nLicenseClass = getCarClass("외");
            nLicenseNo = Short.parseShort(strCarNoF.substring(4, 6),16);
            nLicenseType = Short.parseShort(strCarNoF.substring(6, 8),16);
        }
        // Each field is printed as at least two uppercase hex digits, so the result is ten
        // characters whenever every field lies between 0 and 0xFF, which two-digit slices and the
        // table values guarantee.
        return String.format("%02X%02X%02X%02X%02X", nType,nClass,nLicenseClass,nLicenseNo,nLicenseType);
    }

    /**
     * @param key 광역시도
     * @return code 16진수로 해석한 지역 코드
     */
    private static short getRegion(String key) {
        // Map values are read as hex, so "10" becomes 16 and formats back as "10". A key not in
        // the map returns -1, which the callers turn into the all-zero code.
        final Map<String, String> mapRegion = new HashMap<>();
        mapRegion.put("서울", "00");
        mapRegion.put("부산", "01");
        mapRegion.put("인천", "02");
        mapRegion.put("대구", "03");
        mapRegion.put("광주", "04");
        mapRegion.put("대전", "05");
        mapRegion.put("경기", "06");
        mapRegion.put("강원", "07");
        mapRegion.put("충북", "08");
        mapRegion.put("충남", "09");
        mapRegion.put("전북", "10");
        mapRegion.put("전남", "11");
        mapRegion.put("경북", "12");
        mapRegion.put("경남", "13");
        mapRegion.put("제주", "14");
        mapRegion.put("울산", "15");
        mapRegion.put("세종", "16");
        // Single-digit keys serve eight-character plates that start with three digits, mapping the
        // first digit to 81 through 89.
        mapRegion.put("1", "81");
        mapRegion.put("2", "82");
        mapRegion.put("3", "83");
        mapRegion.put("4", "84");
        mapRegion.put("5", "85");
        mapRegion.put("6", "86");
        mapRegion.put("7", "87");
        mapRegion.put("8", "88");
        mapRegion.put("9", "89");
        // "외교" is looked up only by the special-plate branch and "전국" only by the seven-character
        // branch, so both are always present when those branches run.
        mapRegion.put("외교", "98");
        mapRegion.put("전국", "99");
        if(mapRegion.get(key)==null){
            return -1;
        }

        return Short.parseShort(mapRegion.get(key), 16);
    }

    /**
     * @param key 차종
     * @return code 16진수로 해석한 차종 코드, 없으면 -1
     */
    private static short getCarClass(String key) {
        // The table is rebuilt on each call, and values are read as hex, so "10" becomes 16 and
        // prints back as "10". A letter not in the table returns -1, which every length-based
        // branch turns into the zero code; the special-plate branch always asks for "외".
        final Map<String, String> mapCarClass = new HashMap<>();
        mapCarClass.put("가", "00");
        mapCarClass.put("나", "01");
        mapCarClass.put("다", "02");
        mapCarClass.put("라", "03");
        mapCarClass.put("마", "04");
        mapCarClass.put("바", "05");
        mapCarClass.put("사", "06");
        mapCarClass.put("아", "07");
        mapCarClass.put("자", "08");
        mapCarClass.put("차", "09");
        mapCarClass.put("카", "10");
        mapCarClass.put("타", "11");
        mapCarClass.put("파", "12");
        mapCarClass.put("하", "13");
        mapCarClass.put("거", "14");
        mapCarClass.put("너", "15");
        mapCarClass.put("더", "16");
        mapCarClass.put("러", "17");
        mapCarClass.put("머", "18");
        mapCarClass.put("버", "19");
        mapCarClass.put("서", "20");
        mapCarClass.put("어", "21");
        mapCarClass.put("저", "22");
        mapCarClass.put("처", "23");
        mapCarClass.put("커", "24");
        mapCarClass.put("터", "25");
        mapCarClass.put("퍼", "26");
        mapCarClass.put("허", "27");
        mapCarClass.put("고", "28");
        mapCarClass.put("노", "29");
        mapCarClass.put("도", "30");
        mapCarClass.put("로", "31");
        mapCarClass.put("모", "32");
        mapCarClass.put("보", "33");
        mapCarClass.put("소", "34");
        mapCarClass.put("오", "35");
        mapCarClass.put("조", "36");
        mapCarClass.put("초", "37");
        mapCarClass.put("코", "38");
        mapCarClass.put("토", "39");
        mapCarClass.put("포", "40");
        mapCarClass.put("호", "41");
        mapCarClass.put("구", "42");
        mapCarClass.put("누", "43");
        mapCarClass.put("두", "44");
        mapCarClass.put("루", "45");
        mapCarClass.put("무", "46");
        mapCarClass.put("부", "47");
        mapCarClass.put("수", "48");
        mapCarClass.put("우", "49");
        mapCarClass.put("주", "50");
        mapCarClass.put("추", "51");
        mapCarClass.put("쿠", "52");
        mapCarClass.put("투", "53");
        mapCarClass.put("푸", "54");
        mapCarClass.put("후", "55");
        mapCarClass.put("그", "56");
        mapCarClass.put("느", "57");
        mapCarClass.put("드", "58");
        mapCarClass.put("르", "59");
        mapCarClass.put("므", "60");
        mapCarClass.put("브", "61");
        mapCarClass.put("스", "62");
        mapCarClass.put("으", "63");
        mapCarClass.put("즈", "64");
        mapCarClass.put("츠", "65");
        mapCarClass.put("크", "66");
        mapCarClass.put("트", "67");
        mapCarClass.put("프", "68");
        mapCarClass.put("흐", "69");
        mapCarClass.put("기", "70");
        mapCarClass.put("니", "71");
        mapCarClass.put("디", "72");
        mapCarClass.put("리", "73");
        mapCarClass.put("미", "74");
        mapCarClass.put("비", "75");
        mapCarClass.put("시", "76");
        mapCarClass.put("이", "77");
        mapCarClass.put("지", "78");
        mapCarClass.put("치", "79");
        mapCarClass.put("키", "80");
        mapCarClass.put("티", "81");
        mapCarClass.put("피", "82");
        mapCarClass.put("히", "83");
        mapCarClass.put("육", "84");
        mapCarClass.put("해", "85");
        mapCarClass.put("공", "86");
        mapCarClass.put("국", "87");
        mapCarClass.put("합", "88");
        mapCarClass.put("_", "89");
        mapCarClass.put("외", "98");
        if(mapCarClass.get(key)==null){
            return -1;
        }

        return Short.parseShort(mapCarClass.get(key), 16);
    }
}
