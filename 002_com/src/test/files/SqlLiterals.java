class SqlLiterals {
  String valid = "SELECT NAME FROM EMP WHERE ID IN (1, 2)";
  String broken = "SELECT NAME FROM EMP WHERE ID IN (1, 2"; // Noncompliant {{FAIL the DB migration investigation}}
}
