-- Stands in for the backend's to-do list of the principal: notices awaiting approval and class
-- posts awaiting approval (the posts are circle_exchange rows of db/06-circle.sql), the read flag and the
-- approval state of each task, and the global parameter pub_tasklist (class posts need approval: 0 no, 1 yes).
-- Times are epoch milliseconds, as the app reads them.

CREATE TABLE todo_notice (notice_id VARCHAR(40) PRIMARY KEY, ouid VARCHAR(40) NOT NULL, title VARCHAR(200) NOT NULL,
  content VARCHAR(4000), sendname VARCHAR(50), sendtime BIGINT NOT NULL);
-- type: mp3 or img; file: a path relative to DOWNLOAD_IMG
CREATE TABLE todo_notice_resource (resource_id INT AUTO_INCREMENT PRIMARY KEY, notice_id VARCHAR(40) NOT NULL,
  type VARCHAR(10) NOT NULL, file VARCHAR(200) NOT NULL);
-- task_type: msg (itemid = notice_id) or friend (itemid = exchange_id); isread 0/1; state 0 open, 1 approved, -1 rejected
CREATE TABLE todo_task (task_id VARCHAR(40) PRIMARY KEY, user_id VARCHAR(40) NOT NULL, task_type VARCHAR(10) NOT NULL,
  itemid VARCHAR(40) NOT NULL, isread VARCHAR(4) DEFAULT '0' NOT NULL, state VARCHAR(4) DEFAULT '0' NOT NULL);
CREATE TABLE pub_globalparam (param_id VARCHAR(20) PRIMARY KEY, param_key VARCHAR(50) NOT NULL, param_value VARCHAR(200),
  param_note VARCHAR(200));

INSERT INTO todo_notice VALUES
  ('N01', 'OU-SUN-001', '春季运动会通知', '本周五上午举行春季亲子运动会，请家长准时到园。', '李老师', 1426800000000),
  ('N02', 'OU-SUN-001', '放假通知', '清明节放假三天。', '李老师', 1425000000000),
  ('N03', 'OU-SUN-001', '家长会通知', '下周一晚上七点召开家长会。', '李老师', 1424000000000);
INSERT INTO todo_notice_resource (notice_id, type, file) VALUES
  ('N01', 'img', 'client/maap/notification/sport1.jpg'),
  ('N01', 'mp3', 'client/maap/notification/sport.mp3'),
  ('N01', 'img', 'client/maap/notification/sport2.jpg');

-- the principal E001's tasks: T06 is already approved (not listed); T09 belongs to the teacher E002
INSERT INTO todo_task VALUES
  ('T01', 'E001', 'msg', 'N01', '0', '0'),
  ('T02', 'E001', 'friend', 'C12', '0', '0'),
  ('T03', 'E001', 'friend', 'C09', '1', '0'),
  ('T04', 'E001', 'friend', 'C08', '0', '0'),
  ('T05', 'E001', 'msg', 'N02', '1', '0'),
  ('T06', 'E001', 'msg', 'N03', '1', '1'),
  ('T09', 'E002', 'msg', 'N02', '0', '0');

INSERT INTO pub_globalparam VALUES ('3001', 'pub_tasklist', '1', '班级动态是否需要审核 0不需要 1需要');
