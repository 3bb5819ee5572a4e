-- Stands in for the backend's base data: the region tree, the nursery, the accounts and their
-- sessions, feedback, and the school's classes, staff, children and families. Passwords are stored in
-- the form the app sends (utils.CryptoTools.encode: MD5 hex); the seed password of both accounts is 123456.

CREATE TABLE region (code VARCHAR(20) PRIMARY KEY, name VARCHAR(50) NOT NULL, parent_code VARCHAR(20), level INT NOT NULL);
INSERT INTO region VALUES ('110000', '北京市', NULL, 1), ('110100', '北京市', '110000', 2), ('110105', '朝阳区', '110100', 3),
  ('110108', '海淀区', '110100', 3), ('310000', '上海市', NULL, 1), ('310100', '上海市', '310000', 2), ('310115', '浦东新区', '310100', 3);

-- secret_code is the ouid the app logs in with; unique_id is what getKindergarten answers
CREATE TABLE nursery (id VARCHAR(40) PRIMARY KEY, name VARCHAR(100) NOT NULL, zone_code VARCHAR(20), secret_code VARCHAR(40) NOT NULL UNIQUE, unique_id VARCHAR(40));
INSERT INTO nursery VALUES ('NK001', '阳光幼儿园', '110105', 'OU-SUN-001', 'NK-UNIQUE-001');

-- user_id = USER_ID (the emp_id of the staff row); login_id is what the login screen's account field holds
CREATE TABLE pub_user (user_id VARCHAR(40) PRIMARY KEY, login_id VARCHAR(40) NOT NULL, password VARCHAR(64) NOT NULL,
  ouid VARCHAR(40) NOT NULL, post VARCHAR(10) NOT NULL, user_name VARCHAR(50) NOT NULL, nickname VARCHAR(50), headimg VARCHAR(200),
  arrive_time VARCHAR(10), leave_time VARCHAR(10), account_id VARCHAR(40), sex VARCHAR(4), qq VARCHAR(20), phone VARCHAR(20), mail VARCHAR(60));
INSERT INTO pub_user VALUES
  ('E001', 'yuanzhang', 'e10adc3949ba59abbe56e057f20f883e', 'OU-SUN-001', '200501', '王园长', '王老师', '', '08:00', '17:00', 'A001', '女', '10001', '13800000001', 'wang@example.com'),
  ('E002', 'laoshi', 'e10adc3949ba59abbe56e057f20f883e', 'OU-SUN-001', '200502', '李老师', '小李', '', '08:00', '17:00', 'A002', '女', '10002', '13800000002', 'li@example.com');

CREATE TABLE pub_session (sid VARCHAR(40) PRIMARY KEY, user_id VARCHAR(40) NOT NULL, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- feedback (CREATE_ADVISE)
CREATE TABLE pub_advise (id INT AUTO_INCREMENT PRIMARY KEY, user_id VARCHAR(40) NOT NULL, content VARCHAR(2000) NOT NULL,
  ismaa VARCHAR(4), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE Employee (emp_id VARCHAR(40) PRIMARY KEY, emp_name VARCHAR(50) NOT NULL, emp_img VARCHAR(200), emp_phone VARCHAR(20),
  duty_name VARCHAR(20), dept_id VARCHAR(20), state VARCHAR(4) DEFAULT '1');
INSERT INTO Employee VALUES ('E001', '王园长', '', '13800000001', '园长', 'D01', '1'), ('E002', '李老师', '', '13800000002', '主班老师', 'D02', '1');

CREATE TABLE GradeClass (gc_id VARCHAR(40) PRIMARY KEY, gc_name VARCHAR(50) NOT NULL, gc_orderno INT, grade_id VARCHAR(40), class_id VARCHAR(40),
  gc_year VARCHAR(10), gc_gradua VARCHAR(4) DEFAULT '0');
INSERT INTO GradeClass VALUES ('GC01', '小一班', 1, 'G1', 'C1', '2015', '0'), ('GC02', '中一班', 2, 'G2', 'C1', '2015', '0');

CREATE TABLE Child (child_id VARCHAR(40) PRIMARY KEY, child_name VARCHAR(50) NOT NULL, child_firstname VARCHAR(10), child_img VARCHAR(200),
  family_id VARCHAR(40), gc_id VARCHAR(40), family_telephone VARCHAR(20));
INSERT INTO Child VALUES ('CH01', '张小明', '明明', '', 'F01', 'GC01', '13900000001'), ('CH02', '刘小红', '红红', '', 'F02', 'GC01', '13900000002'),
  ('CH03', '陈小华', '华华', '', 'F03', 'GC02', NULL);

CREATE TABLE FamilyMember (fm_id VARCHAR(40) PRIMARY KEY, family_id VARCHAR(40), child_id VARCHAR(40) NOT NULL, fm_name VARCHAR(50),
  cf_relationship_name VARCHAR(20), cf_telephone VARCHAR(20));
INSERT INTO FamilyMember VALUES ('FM01', 'F01', 'CH01', '张大明', '爸爸', '13900000001'), ('FM02', 'F01', 'CH01', '周丽', '妈妈', '13900000011'),
  ('FM03', 'F02', 'CH02', '刘强', '爸爸', '13900000002');
