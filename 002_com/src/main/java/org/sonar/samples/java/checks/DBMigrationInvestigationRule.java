/*
 * A Sonar Java check that runs every string literal in the analysed source through OracleScanner.
 * It reports an issue on the literal when OracleScanner's static errList is non-empty afterwards.
 * The literal has its double quotes stripped, is wrapped as a UTF-8 Reader, and goes through
 * setInput, parse and close in that order; scanner exceptions are printed and do not stop the
 * check.
 */
package org.sonar.samples.java.checks;

import com.renmeno.tibero.tup.assessor.parser.OracleScanner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.LiteralTree;
import org.sonar.plugins.java.api.tree.Tree;

@Rule(
  key = "DBMigrationInvestigation",
  name = "DBMigration Test - SQL",
  description = "DBMigration Test - SQL",
  priority = Priority.CRITICAL,
  tags = {"bug"})

public class DBMigrationInvestigationRule extends IssuableSubscriptionVisitor {

  @Override
  public List<Tree.Kind> nodesToVisit() {
      // Only string literals reach visitNode, so the cast to LiteralTree holds.
      return Collections.singletonList(Tree.Kind.STRING_LITERAL);
  }
  
  @Override
  public void visitNode(Tree tree) {
    LiteralTree literalTree = (LiteralTree) tree;
    OracleScanner oracleScanner = new OracleScanner();

    String queryValue = literalTree.value();
    // value() still includes the enclosing quotes; replace drops them along with any quote inside
    // the text, e.g. "SELECT 1 FROM DUAL" becomes SELECT 1 FROM DUAL.
    queryValue = queryValue.replace("\"", "");
    System.out.println(queryValue);
    
    try {
        Reader input = null;
        try {
          InputStream is = new ByteArrayInputStream(queryValue.getBytes("UTF-8"));
          input = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        oracleScanner.setInput(input, null);
        oracleScanner.parse();
        oracleScanner.close();
        
      } catch (Exception e) {
        e.printStackTrace();
      }
      

      // errList is read from the OracleScanner class, not from the instance created above.
      if (OracleScanner.errList.size() != 0) {
        System.out.println("Error!!!");
        reportIssue(literalTree, "FAIL the DB migration investigation");
      }    
  }



}
