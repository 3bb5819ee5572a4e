-- Stands in for the backend's daily life data: the daily evaluation of a child (categories,
-- questions, options and the saved instances of a child's day, EduCommentInstance), the nursery's dishes and
-- each day's menu (tag zc breakfast, zd breakfast extra, wc lunch, wd lunch extra, anything else supper; the
-- images under static/food), and the parent-teacher conversations (Communicate, CommunicateDtl). The menu and
-- the seed evaluations are dated relative to today so that the screens show something on any day.

CREATE TABLE EduCommentCate (id VARCHAR(40) PRIMARY KEY, name VARCHAR(50) NOT NULL, orderno INT);
INSERT INTO EduCommentCate VALUES ('EC1', '生活', 1), ('EC2', '学习', 2), ('EC3', '情绪', 3);

CREATE TABLE EduCommentQuestion (id VARCHAR(40) PRIMARY KEY, cateid VARCHAR(40) NOT NULL, name VARCHAR(100) NOT NULL, orderno INT);
INSERT INTO EduCommentQuestion VALUES ('EQ1', 'EC1', '吃饭', 1), ('EQ2', 'EC1', '午睡', 2), ('EQ3', 'EC2', '课堂表现', 1), ('EQ4', 'EC3', '心情', 1);

CREATE TABLE EduCommentOptions (id VARCHAR(40) PRIMARY KEY, questionid VARCHAR(40) NOT NULL, name VARCHAR(50) NOT NULL, orderno INT);
INSERT INTO EduCommentOptions VALUES ('EO11', 'EQ1', '很好', 1), ('EO12', 'EQ1', '一般', 2), ('EO13', 'EQ1', '挑食', 3),
  ('EO21', 'EQ2', '很好', 1), ('EO22', 'EQ2', '没睡着', 2), ('EO31', 'EQ3', '积极', 1), ('EO32', 'EQ3', '一般', 2),
  ('EO41', 'EQ4', '开心', 1), ('EO42', 'EQ4', '平静', 2), ('EO43', 'EQ4', '哭闹', 3);

-- one row per answered question of a child's day ("day" yyyy-MM-dd); the overall comment has
-- catename = questionname = 'ComprehensiveEvaluation'
CREATE TABLE EduCommentInstance (id VARCHAR(40) PRIMARY KEY, childid VARCHAR(40) NOT NULL, gcid VARCHAR(40), "day" VARCHAR(10) NOT NULL,
  catename VARCHAR(50) NOT NULL, questionname VARCHAR(100) NOT NULL, optionsname VARCHAR(2000) NOT NULL);
INSERT INTO EduCommentInstance VALUES
  ('EI1', 'CH02', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '生活', '吃饭', '很好'),
  ('EI2', 'CH02', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '情绪', '心情', '开心'),
  ('EI3', 'CH02', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'ComprehensiveEvaluation', 'ComprehensiveEvaluation', '今天表现很好');

-- dishes; cb_img is a path under the static host (DOWNLOAD_IMG)
CREATE TABLE Cookbook (cb_id VARCHAR(40) PRIMARY KEY, ouid VARCHAR(40) NOT NULL, cb_name VARCHAR(50) NOT NULL, cb_img VARCHAR(200));
INSERT INTO Cookbook VALUES ('CB01', 'OU-SUN-001', '牛奶', 'food/milk.png'), ('CB02', 'OU-SUN-001', '鸡蛋', 'food/egg.png'),
  ('CB03', 'OU-SUN-001', '苹果', 'food/apple.png'), ('CB04', 'OU-SUN-001', '米饭', 'food/rice.png'),
  ('CB05', 'OU-SUN-001', '番茄炒蛋', 'food/tomato.png'), ('CB06', 'OU-SUN-001', '酸奶', 'food/yogurt.png'),
  ('CB07', 'OU-SUN-001', '面条', 'food/noodle.png'), ('CB08', 'OU-SUN-001', '青菜', 'food/greens.png');

-- a day's menu: the dish, its meal (tag) and its place in the meal
CREATE TABLE FoodDay (id INT AUTO_INCREMENT PRIMARY KEY, ouid VARCHAR(40) NOT NULL, food_date DATE NOT NULL, tag VARCHAR(10),
  cb_id VARCHAR(40) NOT NULL, orderno INT DEFAULT 0);
-- today: all five meals; yesterday: no extras; three days ago: breakfast and supper only
INSERT INTO FoodDay (ouid, food_date, tag, cb_id, orderno) VALUES
  ('OU-SUN-001', CURRENT_DATE, 'zc', 'CB01', 1), ('OU-SUN-001', CURRENT_DATE, 'zc', 'CB02', 2),
  ('OU-SUN-001', CURRENT_DATE, 'zd', 'CB03', 1), ('OU-SUN-001', CURRENT_DATE, 'wc', 'CB04', 1),
  ('OU-SUN-001', CURRENT_DATE, 'wc', 'CB05', 2), ('OU-SUN-001', CURRENT_DATE, 'wd', 'CB06', 1),
  ('OU-SUN-001', CURRENT_DATE, 'wx', 'CB07', 1), ('OU-SUN-001', CURRENT_DATE, 'wx', 'CB08', 2),
  ('OU-SUN-001', DATEADD('DAY', -1, CURRENT_DATE), 'zc', 'CB01', 1), ('OU-SUN-001', DATEADD('DAY', -1, CURRENT_DATE), 'wc', 'CB07', 1),
  ('OU-SUN-001', DATEADD('DAY', -1, CURRENT_DATE), 'wx', 'CB04', 1), ('OU-SUN-001', DATEADD('DAY', -1, CURRENT_DATE), 'wx', 'CB08', 2),
  ('OU-SUN-001', DATEADD('DAY', -3, CURRENT_DATE), 'zc', 'CB02', 1), ('OU-SUN-001', DATEADD('DAY', -3, CURRENT_DATE), 'wx', 'CB05', 1);

-- a conversation (topic) between a family and a teacher; nursery_id is the nursery's ouid
CREATE TABLE Communicate (communicate_id VARCHAR(40) PRIMARY KEY, nursery_id VARCHAR(40) NOT NULL, communicate_title VARCHAR(100) NOT NULL,
  communicate_sender VARCHAR(40), communicate_receiver VARCHAR(40), communicate_senderstate INT DEFAULT 0,
  communicate_createtime TIMESTAMP, communicate_updatetime TIMESTAMP);
INSERT INTO Communicate VALUES ('CM01', 'OU-SUN-001', '关于明明的午睡', 'FM01', 'E001', 0, '2015-06-01 08:00:00', '2015-06-01 09:30:00');

-- its messages; the first is the topic's text. sendtype 1: the teacher; otherwise the family
CREATE TABLE CommunicateDtl (communicatedtl_id VARCHAR(40) PRIMARY KEY, communicate_id VARCHAR(40) NOT NULL,
  communicatedtl_content VARCHAR(2000) NOT NULL, communicatedtl_sender VARCHAR(40), communicatedtl_sendtime TIMESTAMP NOT NULL,
  communicatedtl_sendtype INT NOT NULL, communicatedtl_state INT DEFAULT 0);
INSERT INTO CommunicateDtl VALUES
  ('CD00', 'CM01', '老师您好，明明最近午睡总睡不着，在家也是这样，想了解一下他在园里的情况。', 'FM01', '2015-06-01 08:00:00', 0, 1),
  ('CD01', 'CM01', '老师回复第1条', 'E001', '2015-06-01 08:06:00', 1, 1),
  ('CD02', 'CM01', '家长留言第2条', 'FM01', '2015-06-01 08:12:00', 0, 1),
  ('CD03', 'CM01', '老师回复第3条', 'E001', '2015-06-01 08:18:00', 1, 1),
  ('CD04', 'CM01', '家长留言第4条', 'FM01', '2015-06-01 08:24:00', 0, 1),
  ('CD05', 'CM01', '老师回复第5条', 'E001', '2015-06-01 08:30:00', 1, 1),
  ('CD06', 'CM01', '家长留言第6条', 'FM01', '2015-06-01 08:36:00', 0, 1),
  ('CD07', 'CM01', '老师回复第7条', 'E001', '2015-06-01 08:42:00', 1, 1),
  ('CD08', 'CM01', '家长留言第8条', 'FM01', '2015-06-01 08:48:00', 0, 1),
  ('CD09', 'CM01', '老师回复第9条', 'E001', '2015-06-01 08:54:00', 1, 1),
  ('CD10', 'CM01', '家长留言第10条', 'FM01', '2015-06-01 09:00:00', 0, 1),
  ('CD11', 'CM01', '老师回复第11条', 'E001', '2015-06-01 09:06:00', 1, 1),
  ('CD12', 'CM01', '家长留言第12条', 'FM01', '2015-06-01 09:12:00', 0, 1),
  ('CD13', 'CM01', '老师回复第13条', 'E001', '2015-06-01 09:18:00', 1, 1),
  ('CD14', 'CM01', '家长留言第14条', 'FM01', '2015-06-01 09:24:00', 0, 1);
