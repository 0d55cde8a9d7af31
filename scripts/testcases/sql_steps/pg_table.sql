-- Creates the sample table in PostgreSQL.
DROP TABLE IF EXISTS cto_sample;
CREATE TABLE cto_sample (id INT PRIMARY KEY, name VARCHAR(20));
INSERT INTO cto_sample VALUES (1, 'alpha');
INSERT INTO cto_sample VALUES (2, 'beta');
