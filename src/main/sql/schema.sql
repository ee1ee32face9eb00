-- Tables read by IDEM Reporting

CREATE TABLE IF NOT EXISTS idem_zones_and_factors (
  effective_date DATE NOT NULL,
  fuel_type VARCHAR2(20) NOT NULL,
  species VARCHAR2(20) NOT NULL,
  untreated_flag CHAR(1) NOT NULL,
  start_temperature NUMBER NOT NULL,
  end_temperature NUMBER NOT NULL,
  temperature_units VARCHAR2(20) NOT NULL,
  factor NUMBER NOT NULL,
  factor_units VARCHAR2(20) NOT NULL
);

CREATE TABLE IF NOT EXISTS idem_magic_numbers (
  effective_date DATE NOT NULL PRIMARY KEY,
  fuel_density NUMBER NOT NULL,
  fuel_density_units VARCHAR2(20) NOT NULL,
  propane_density NUMBER NOT NULL,
  propane_density_units VARCHAR2(20) NOT NULL,
  ng_enthalpy_by_mass NUMBER NOT NULL,
  ng_enthalpy_by_mass_units VARCHAR2(20) NOT NULL,
  ng_enthalpy_by_volume NUMBER NOT NULL,
  ng_enthalpy_by_volume_units VARCHAR2(20) NOT NULL
);

-- The logger history, one row a second; 999999.9 marks a missing channel
CREATE TABLE IF NOT EXISTS pea_logger_hist (
  site VARCHAR2(20) NOT NULL,
  cell VARCHAR2(20) NOT NULL,
  time DATE NOT NULL,
  fuel_type VARCHAR2(20),
  engine_run NUMBER,
  engine_run_sts NUMBER,
  speed NUMBER,
  fuel_rate NUMBER,
  fuel_cons_diesel NUMBER,
  fuel_cons_ng NUMBER,
  fuel_cons_c3h8 NUMBER,
  fuel_cons_co2 NUMBER,
  burner_ng_svf NUMBER,
  engine_nox_load NUMBER,
  pea_out_nox_load NUMBER,
  nox_efficiency NUMBER,
  urea_vf NUMBER,
  urea_dosing NUMBER,
  manual_dos NUMBER,
  temp_zone NUMBER,
  scr_t NUMBER,
  doc_t NUMBER,
  CONSTRAINT pea_logger_hist_pk PRIMARY KEY (site, cell, time)
);
