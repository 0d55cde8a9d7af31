UPDATE cto_sample SET name = 'ALPHA' WHERE id = 1;
