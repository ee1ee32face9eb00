-- Sample data standing in for the site's database: the zones and factors in
-- force since 2017, one set of magic numbers, and a few seconds of logger
-- history for two cells, on the 3rd of last month.

INSERT INTO idem_zones_and_factors VALUES
  (DATE '2017-01-01', 'Diesel', 'DOC_T', 'Y', -1, -1, 'K', 0.12, 'LB/GAL'),
  (DATE '2017-01-01', 'Diesel', 'DOC_T', 'N', 400, 600, 'F', 0.05, 'LB/GAL'),
  (DATE '2017-01-01', 'Diesel', 'DOC_T', 'N', 601, 900, 'F', 0.02, 'LB/GAL'),
  (DATE '2017-01-01', 'Diesel', 'SCR_T', 'Y', -1, -1, 'K', 0.45, 'LB/GAL'),
  (DATE '2017-01-01', 'Diesel', 'SCR_T', 'N', 450, 650, 'F', 0.08, 'LB/GAL'),
  (DATE '2017-01-01', 'Diesel', 'SCR_T', 'N', 651, 950, 'F', 0.03, 'LB/GAL'),
  (DATE '2017-01-01', 'NG', 'NOx', 'Y', -1, -1, 'K', 0.1, 'LB/MMBTU'),
  (DATE '2017-01-01', 'NG', 'CO', 'Y', -1, -1, 'K', 0.084, 'LB/MMBTU'),
  (DATE '2017-01-01', 'C3H8', 'NOx', 'Y', -1, -1, 'K', 0.013, 'LB/GAL'),
  (DATE '2017-01-01', 'C3H8', 'CO', 'Y', -1, -1, 'K', 0.0075, 'LB/GAL'),
  (DATE '2017-01-01', 'Burner', 'NOx', 'Y', -1, -1, 'K', 0.1, 'LB/MMBTU'),
  (DATE '2017-01-01', 'Burner', 'CO', 'Y', -1, -1, 'K', 0.084, 'LB/MMBTU');

INSERT INTO idem_magic_numbers VALUES
  (DATE '2017-01-01', 7.1, 'LB/GAL', 4.24, 'LB/GAL', 20267, 'BTU/LB', 1020, 'BTU/FT3');

INSERT INTO pea_logger_hist (site, cell, time, fuel_type, engine_run, engine_run_sts, speed,
    fuel_rate, fuel_cons_diesel, fuel_cons_ng, fuel_cons_c3h8, fuel_cons_co2, burner_ng_svf,
    engine_nox_load, pea_out_nox_load, nox_efficiency, urea_vf, urea_dosing, manual_dos,
    temp_zone, scr_t, doc_t)
  SELECT 'SITE1', cell, DATEADD('SECOND', s, DATEADD('HOUR', 8, DATEADD('DAY', 2,
      DATEADD('MONTH', -1, DATE_TRUNC('MONTH', LOCALTIMESTAMP))))),
    'Diesel', sts, sts, speed, rate, diesel, 0, 0, 0, svf, nox, noxout, eff, urea, dosing, 0, 1, scr, doc
  FROM (VALUES
    ('TC101', 0, 0, 0, 0, 100.00, 0, 0, 0, 0, 0, 0, 300, 250),
    ('TC101', 1, 1, 1800, 180, 100.05, 36, 2.0, 0.4, 80, 0, 0, 420, 380),
    ('TC101', 2, 1, 1800, 180, 100.10, 36, 2.2, 0.4, 82, 12, 1, 500, 450),
    ('TC101', 3, 1, 1800, 180, 100.15, 0, 2.4, 999999.9, 84, 14, 1, 560, 520),
    ('TC101', 4, 1, 1800, 180, 100.20, 0, 2.6, 0.3, 88, 16, 1, 700, 650),
    ('TC101', 5, 1, 1800, 180, 100.25, 0, 2.8, 0.3, 90, 18, 1, 720, 680),
    ('TC102', 0, 1, 1500, 90, 50.000, 0, 1.0, 0.2, 80, 12, 1, 600, 500),
    ('TC102', 1, 1, 1500, 90, 50.025, 0, 1.0, 0.2, 80, 12, 1, 600, 500),
    ('TC102', 2, 1, 1500, 90, 50.050, 0, 1.0, 0.2, 80, 12, 1, 600, 500))
    AS v(cell, s, sts, speed, rate, diesel, svf, nox, noxout, eff, urea, dosing, scr, doc);
