/*
 * Stand-in for the vendor's SQL parser, the native library "tbparser" that 002_com's
 * NativeSQLParser loads. The real parser cannot be had; this one accepts a statement that is not
 * empty and has its quotes ('...', "...") and parentheses balanced outside comments (-- to the end
 * of the line, and block comments), and refuses any other.
 * Returns 0 when accepted, -1 when refused. Built by 002_com's pom with gcc into target/native.
 */
#include <jni.h>

static int check(JNIEnv *env, jstring query)
{
    const char *s, *p;
    int depth = 0, text = 0;
    char quote = 0;

    if (query == NULL || (s = (*env)->GetStringUTFChars(env, query, NULL)) == NULL)
        return -1;
    for (p = s; *p && depth >= 0; p++) {
        if (quote) {
            if (*p == quote)
                quote = 0;      /* a doubled quote closes and reopens */
            continue;
        }
        if (*p == '-' && p[1] == '-') {
            while (p[1] && p[1] != '\n')
                p++;
            continue;
        }
        if (*p == '/' && p[1] == '*') {
            for (p += 2; *p && !(*p == '*' && p[1] == '/'); p++)
                ;
            if (!*p)
                break;
            p++;
            continue;
        }
        if (*p == '\'' || *p == '"')
            quote = *p;
        else if (*p == '(')
            depth++;
        else if (*p == ')')
            depth--;
        if (*p != ' ' && *p != '\t' && *p != '\r' && *p != '\n')
            text = 1;
    }
    (*env)->ReleaseStringUTFChars(env, query, s);
    return text && !quote && depth == 0 ? 0 : -1;
}

#define PARSER(name) JNIEXPORT jint JNICALL \
    Java_com_renmeno_tibero_tup_assessor_parser_NativeSQLParser_##name( \
        JNIEnv *env, jclass cls, jstring query, jobject objList) { return check(env, query); }

PARSER(parseDDL)
PARSER(parseDML)
PARSER(parsePSM)
