-- Stands in for the backend's recruiting data: the registrations made on the recruit page
-- (ad_recruit, also named AdRecruit), the job posts (ad_recruit_post / AdRecruitPost), the resumes sent
-- for a post (ad_recruit_resume / AdRecruitResume) and the recruiting text (GlobalProperty, param 2028).
-- state: NULL or 0 = not contacted yet (new), 1 = contacted. sex: 1 = 男, 0 = 女.

CREATE TABLE ad_recruit (id VARCHAR(40) PRIMARY KEY, ouid VARCHAR(100), name VARCHAR(50) NOT NULL, sex INT DEFAULT 1 NOT NULL,
  phone VARCHAR(20), birthday VARCHAR(10), state INT, "date" TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT INTO ad_recruit (id, name, sex, phone, birthday, state, "date") VALUES
  ('RG01', '赵子涵', 1, '13700000001', '2012-03-05', NULL, '2015-06-01 09:00:00'),
  ('RG02', '孙雨桐', 0, '13700000002', '2012-07-18', 0, '2015-06-02 10:30:00'),
  ('RG03', '周浩然', 1, '13700000003', '2011-11-23', 1, '2015-05-28 15:00:00');

CREATE TABLE ad_recruit_post (id VARCHAR(40) PRIMARY KEY, name VARCHAR(100) NOT NULL, note VARCHAR(2000),
  "date" TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT INTO ad_recruit_post (id, name, note, "date") VALUES
  ('PO01', '主班老师', '学前教育专业，有教师资格证，两年以上带班经验', '2015-05-20 09:00:00'),
  ('PO02', '保育员', '身体健康，有爱心，持健康证', '2015-05-21 09:00:00');

CREATE TABLE ad_recruit_resume (id VARCHAR(40) PRIMARY KEY, postId VARCHAR(40), postName VARCHAR(100), name VARCHAR(50) NOT NULL,
  sex INT DEFAULT 1 NOT NULL, age VARCHAR(10), phone VARCHAR(20), state INT, "date" TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT INTO ad_recruit_resume (id, postId, postName, name, sex, age, phone, state, "date") VALUES
  ('RS01', 'PO01', '主班老师', '陈静', 0, '26', '13600000001', NULL, '2015-06-01 08:00:00'),
  ('RS02', 'PO02', '保育员', '刘芳', 0, '35', '13600000002', 0, '2015-06-02 08:00:00'),
  ('RS03', 'PO01', '主班老师', '王磊', 1, '28', '13600000003', 1, '2015-05-30 08:00:00');

CREATE TABLE GlobalProperty (param_id VARCHAR(20) NOT NULL, param_cate VARCHAR(50) NOT NULL, param_value VARCHAR(4000),
  PRIMARY KEY (param_id, param_cate));
INSERT INTO GlobalProperty VALUES ('2028', '基础设置', '阳光幼儿园2015年秋季招生：小班招收2012年9月至2013年8月出生的幼儿，欢迎家长报名。');
