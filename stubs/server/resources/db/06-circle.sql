-- Stands in for the backend's class circle (班级动态: posts, likes and comments, and the posts' files) and the
-- school notices that InFromSchoolActivity sends (web service request 175).
-- exchange_sendtime is epoch milliseconds, as the app reads it. A like is a comment whose content is "点赞".

CREATE TABLE circle_exchange (exchange_id VARCHAR(40) PRIMARY KEY, ouid VARCHAR(40) NOT NULL, sender_id VARCHAR(40) NOT NULL,
  exchange_nickname VARCHAR(50), exchange_imghead VARCHAR(200), exchange_content VARCHAR(1000), exchange_sendtime BIGINT NOT NULL);
CREATE TABLE circle_exchangecomment (comment_id INT AUTO_INCREMENT PRIMARY KEY, exchange_id VARCHAR(40) NOT NULL,
  sender_id VARCHAR(40) NOT NULL, sender_nickname VARCHAR(50), comment_content VARCHAR(500) NOT NULL,
  comment_sendtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- resouce_img: the thumbnail of an mp4
CREATE TABLE circle_resource (resource_id INT AUTO_INCREMENT PRIMARY KEY, exchange_id VARCHAR(40) NOT NULL,
  resouce_url VARCHAR(200) NOT NULL, resouce_img VARCHAR(200));

-- twelve posts of the nursery OU-SUN-001, newest first C12 .. C01 (a page holds ten)
INSERT INTO circle_exchange VALUES
  ('C12', 'OU-SUN-001', 'P001', '明明妈妈', '', '今天的亲子运动会真开心！', 1426500000000),
  ('C11', 'OU-SUN-001', 'E002', '小李', '', '小一班的手工课作品', 1426400000000),
  ('C10', 'OU-SUN-001', 'E001', '王老师', '', '春游通知：下周三去植物园', 1426300000000),
  ('C09', 'OU-SUN-001', 'E002', '小李', '', '孩子们在唱歌', 1426200000000),
  ('C08', 'OU-SUN-001', 'P002', '红红爸爸', '', '一段小视频', 1426100000000),
  ('C07', 'OU-SUN-001', 'E002', '小李', '', '午睡时间到啦', 1426000000000),
  ('C06', 'OU-SUN-001', 'P001', '明明妈妈', '', '谢谢老师们的照顾', 1425900000000),
  ('C05', 'OU-SUN-001', 'E002', '小李', '', '今天的午餐：番茄炒蛋', 1425800000000),
  ('C04', 'OU-SUN-001', 'P002', '红红爸爸', '', '红红学会了画画', 1425700000000),
  ('C03', 'OU-SUN-001', 'E002', '小李', '', '户外活动', 1425600000000),
  ('C02', 'OU-SUN-001', 'E002', '小李', '', '开学第一天', 1425500000000),
  ('C01', 'OU-SUN-001', 'E001', '王老师', '', '欢迎新同学', 1425400000000),
  ('X01', 'OU-OTHER', 'E900', '别的园', '', '别的幼儿园的说说', 1426600000000);

INSERT INTO circle_exchangecomment (exchange_id, sender_id, sender_nickname, comment_content) VALUES
  ('C12', 'E002', '小李', '点赞'),
  ('C12', 'P002', '红红爸爸', '点赞'),
  ('C12', 'E002', '小李', '孩子们都很棒'),
  ('C11', 'E001', '王老师', '点赞'),
  ('C11', 'P001', '明明妈妈', '真漂亮');

INSERT INTO circle_resource (exchange_id, resouce_url, resouce_img) VALUES
  ('C12', 'client/maap/cirleexchange/sport1.jpg', NULL),
  ('C12', 'client/maap/cirleexchange/sport2.jpg', NULL),
  ('C11', 'client/maap/cirleexchange/craft.jpg', NULL),
  ('C09', 'client/maap/cirleexchange/song.mp3', NULL),
  ('C08', 'client/maap/cirleexchange/clip.mp4', 'client/maap/cirleexchange/clip.jpg');

-- school notices (web service request 175): to parents / teachers / leaders; files "a.jpg,mp3:b.mp3"
CREATE TABLE school_notice (notice_id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(200) NOT NULL, msgcontent VARCHAR(4000) NOT NULL,
  sender VARCHAR(50), sendaddr VARCHAR(40), isparent VARCHAR(4), isteacher VARCHAR(4), isleader VARCHAR(4), files VARCHAR(4000),
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
