-- Stands in for the backend's app versions: one row per published build of an app, read by the
-- update check (GET /rest/update/maa/{appid}/{versionCode}). versionurl is the package's path on the static
-- host (DOWNLOAD_IMG); the answer makes it absolute. The profile itself is the pub_user row (02-base.sql).

CREATE TABLE app_version (appid VARCHAR(40) NOT NULL, versioncode INT NOT NULL, versionname VARCHAR(20) NOT NULL,
  versionurl VARCHAR(200) NOT NULL, versioninfo VARCHAR(2000), createdate DATE NOT NULL, forced INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (appid, versioncode));
INSERT INTO app_version VALUES ('gw_maap', 1, '1.0.0', 'update/gw_maap.apk', '首个版本', DATE '2015-09-01', 0);
