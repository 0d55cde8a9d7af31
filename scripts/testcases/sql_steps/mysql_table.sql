-- Creates the sample table in MariaDB.
DROP TABLE IF EXISTS cto_sample;
CREATE TABLE cto_sample (id INT PRIMARY KEY, name VARCHAR(20));
INSERT INTO cto_sample VALUES (1, 'gamma');
INSERT INTO cto_sample VALUES (2, 'delta');
