/*
 * Builds one SQL script of INSERT statements that registers a class id's capabilities,
 * data-dictionary translations and init parameters in HS$_CLASS_CAPS, HS$_CLASS_DD and
 * HS$_CLASS_INIT. Callers fill arrays of the three nested holder classes and pass them to
 * getGwClassInfo, which writes caps first, then DD rows, then init rows, sending every text or
 * char value through quote.
 */
package com.renmeno.tibero.gateway.reg;

public class GwClassInfo
{
    /**
     * Only the starting capacity of the buffer; longer output still grows it.
     */
    private static final int QUERY_MAX = 65536;
    protected class CapInfo
    {
        int capNo;
        int context;
        String translation;
        int addInfo;

        CapInfo(int capNo, int context, String translation, int addInfo)
        {
            this.capNo = capNo;
            this.context = context;
            this.translation = translation;
            this.addInfo = addInfo;
        }
    }

    protected class DDTableInfo
    {
        int tableId;
        char transType;
        String transText;

        DDTableInfo(int tableId, char transType, String transText)
        {
            this.tableId = tableId;
            this.transType = transType;
            this.transText = transText;
        }
    }

    protected class InitParamInfo
    {
        String valueName;
        String value;
        char valueType;
    }

    /**
     * Concatenates one INSERT per entry, each ending with ';', with string and char values quoted.
     * Null fields appear as null, and a null array throws NullPointerException.
     */
    public String getGwClassInfo(int classId, CapInfo[] capInfos, DDTableInfo[] ddTableInfos, InitParamInfo[] initParamInfos)
    {
        StringBuffer query = new StringBuffer(QUERY_MAX);

        for(int i = 0; i < capInfos.length; i++)
        {
            query.append("INSERT INTO HS$_CLASS_CAPS VALUES(");
            query.append(classId).append(", ");
            query.append(capInfos[i].capNo).append(", ");
            query.append(capInfos[i].context).append(", ");
            // E.g. classId 3 and a CapInfo of (10, 0, "X", 1) yield INSERT INTO HS$_CLASS_CAPS
            // VALUES(3, 10, 0, 'X', 1);
            query.append(quote(capInfos[i].translation)).append(", ");
            query.append(capInfos[i].addInfo).append(");");

        }

        for(int i = 0; i < ddTableInfos.length; i++)
        {
            query.append("INSERT INTO HS$_CLASS_DD VALUES(");
            query.append(classId).append(", ");
            query.append(ddTableInfos[i].tableId).append(", ");
            query.append(quote(ddTableInfos[i].transType)).append(", ");
            query.append(quote(ddTableInfos[i].transText)).append(");");
        }

        for(int i = 0; i < initParamInfos.length; i++)
        {
            query.append("INSERT INTO HS$_CLASS_INIT VALUES(");
            query.append(classId).append(", ");
            query.append(quote(initParamInfos[i].valueName)).append(", ");
            query.append(quote(initParamInfos[i].value)).append(", ");
            query.append(quote(initParamInfos[i].valueType)).append(");");
        }

        return query.substring(0, query.length());
    }

    private static String quote(Object value)
    {
        // Chars arrive boxed as Character; embedded single quotes are doubled, so it's becomes
        // 'it''s'.
        return value == null ? "null" : "'" + value.toString().replace("'", "''") + "'";
    }
}
