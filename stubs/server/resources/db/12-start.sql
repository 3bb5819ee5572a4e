-- Stands in for the backend's start and home data: the nursery's agent, its camera channels,
-- the push devices and the uploaded debug logs. Accounts, sessions, regions and nurseries: 02-base.sql.

CREATE TABLE agent (id VARCHAR(40) PRIMARY KEY, nursery_id VARCHAR(40) NOT NULL, agent_tel VARCHAR(20), website VARCHAR(200));
INSERT INTO agent VALUES ('AG01', 'NK001', '400-800-1234', 'http://localhost:18080/');

-- a group of channels with its opening times (",08:00-11:00,14:00-17:00") and state ('1' = open now)
CREATE TABLE video_group (id VARCHAR(40) PRIMARY KEY, ouid VARCHAR(40) NOT NULL, open_times VARCHAR(100), state VARCHAR(4), orderno INT);
INSERT INTO video_group VALUES ('VG01', 'OU-SUN-001', ',08:00-11:00,14:00-17:00', '1', 1), ('VG02', 'OU-SUN-001', NULL, '0', 2);
CREATE TABLE video_channel (id VARCHAR(40) PRIMARY KEY, group_id VARCHAR(40) NOT NULL, name VARCHAR(50) NOT NULL, url VARCHAR(200), orderno INT);
INSERT INTO video_channel VALUES ('V01', 'VG01', '小一班教室', 'rtmp://localhost/live/gc01', 1), ('V02', 'VG01', '中一班教室', 'rtmp://localhost/live/gc02', 2),
  ('V03', 'VG02', '操场', 'rtmp://localhost/live/yard', 1);

CREATE TABLE push_device (clientid VARCHAR(64) PRIMARY KEY, user_id VARCHAR(40), devos VARCHAR(20), devos_ver VARCHAR(20),
  device_model VARCHAR(50), version_sdk VARCHAR(10), ip4 VARCHAR(40), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE debug_log (id INT AUTO_INCREMENT PRIMARY KEY, log_key VARCHAR(40), content CLOB, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
