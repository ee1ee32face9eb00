-- Stand-in for Oracle's numeric replace(): see stubs/oracle/Replace.java
CREATE ALIAS IF NOT EXISTS REPLACE FOR "oracle.Replace.replace";
