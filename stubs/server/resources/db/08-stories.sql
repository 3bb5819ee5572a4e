-- Stands in for this backend data: story categories, stories, their labels and play counts
-- (STORY_*), the "校园联盟" community categories and items (GET_COMMUNITY_CATE / GET_COMMUNITY), the
-- knowledge sections' information categories, articles and their text (QUERY_INFORMATIONCATE2,
-- QUERY_INFORMATION, QUERY_INFORMATIONCONTENT), and the points: tasks, the accounts' level and total, and
-- each day's task states (QUERY_INTERGRALS). Media files: static/story/ (a 2 s test picture, a 2 s tone).

-- tag: zscb 知识储备, jdgs 经典故事, jdeg 经典儿歌
CREATE TABLE StoryCate (id VARCHAR(40) PRIMARY KEY, name VARCHAR(50) NOT NULL, img VARCHAR(200), tag VARCHAR(10) NOT NULL, orderno INT);
INSERT INTO StoryCate VALUES ('SC01', '动物世界', 'story/cate_animal.png', 'zscb', 1), ('SC02', '自然科学', 'story/cate_nature.png', 'zscb', 2),
  ('SC03', '生活常识', 'story/cate_life.png', 'zscb', 3), ('SC11', '童话故事', 'story/cate_fairy.png', 'jdgs', 1),
  ('SC21', '经典儿歌', 'story/cate_song.png', 'jdeg', 1);

-- type: sp = video, else audio; url relative to the static host; createtime in epoch milliseconds
CREATE TABLE StoryInfo (id VARCHAR(40) PRIMARY KEY, cate_id VARCHAR(40) NOT NULL, name VARCHAR(100) NOT NULL, img VARCHAR(200),
  createtime BIGINT, number INT, author VARCHAR(50), type VARCHAR(10) NOT NULL, ages VARCHAR(10), playtimes INT DEFAULT 0 NOT NULL,
  url VARCHAR(200) NOT NULL);
INSERT INTO StoryInfo VALUES
  ('ST01', 'SC01', '小熊过河', 'story/st01.png', 1420070400000, 3, '王一', 'sp', '3-6', 12, 'story/story_video.mp4'),
  ('ST02', 'SC01', '森林音乐会', 'story/st02.png', 1422748800000, 1, '', 'yp', '2-5', 5, 'story/story_audio.mp3'),
  ('ST03', 'SC02', '下雨了', 'story/st03.png', 1425168000000, 2, '李二', 'yp', '3-6', 0, 'story/story_audio.mp3'),
  ('ST04', 'SC11', '小红帽', 'story/st04.png', 1427846400000, 5, '格林', 'sp', '3-7', 30, 'story/story_video.mp4');

CREATE TABLE StoryLabel (id VARCHAR(40) PRIMARY KEY, name VARCHAR(20) NOT NULL, tag VARCHAR(10) NOT NULL, orderno INT);
INSERT INTO StoryLabel VALUES ('SL01', '动物', 'zscb', 1), ('SL02', '音乐', 'zscb', 2), ('SL03', '天气', 'zscb', 3), ('SL11', '童话', 'jdgs', 1);

CREATE TABLE StoryInfoLabel (story_id VARCHAR(40) NOT NULL, label_id VARCHAR(40) NOT NULL, PRIMARY KEY (story_id, label_id));
INSERT INTO StoryInfoLabel VALUES ('ST01', 'SL01'), ('ST02', 'SL01'), ('ST02', 'SL02'), ('ST03', 'SL03'), ('ST04', 'SL11');

-- 校园联盟 (tag xylm)
CREATE TABLE CommunityCate (id VARCHAR(40) PRIMARY KEY, name VARCHAR(50) NOT NULL, note VARCHAR(200), tag VARCHAR(10) NOT NULL, orderno INT);
INSERT INTO CommunityCate VALUES ('CC01', '亲子乐园', '周边的亲子游玩场所', 'xylm', 1), ('CC02', '兴趣培训', '美术、音乐、舞蹈培训', 'xylm', 2);

CREATE TABLE CommunityItem (id VARCHAR(40) PRIMARY KEY, cate_id VARCHAR(40) NOT NULL, name VARCHAR(100) NOT NULL, note VARCHAR(500), orderno INT);
INSERT INTO CommunityItem VALUES ('CI01', 'CC01', '欢乐谷亲子园', '周末亲子活动，会员八折', 1), ('CI02', 'CC01', '海洋馆', '凭园卡团体票优惠', 2),
  ('CI03', 'CC02', '小画家美术班', '4-6岁儿童绘画启蒙', 1);

-- knowledge sections: tag yezs 育儿知识, bbsw 宝宝识物; img is a name under client/maa/information/ (".png" added by the app)
CREATE TABLE InformationCate (id VARCHAR(40) PRIMARY KEY, name VARCHAR(50) NOT NULL, img VARCHAR(100), note VARCHAR(200), tag VARCHAR(10) NOT NULL, orderno INT);
INSERT INTO InformationCate VALUES ('IC01', '饮食营养', 'yszy', '宝宝的饮食与营养', 'yezs', 1), ('IC02', '疾病预防', 'jbyf', '常见病的预防', 'yezs', 2),
  ('IC11', '水果', 'sg', '认识水果', 'bbsw', 1);

CREATE TABLE Information (id VARCHAR(40) PRIMARY KEY, cate_id VARCHAR(40) NOT NULL, title VARCHAR(100) NOT NULL, summary VARCHAR(200),
  content VARCHAR(4000), createtime TIMESTAMP);
INSERT INTO Information VALUES
  ('IN01', 'IC01', '宝宝早餐怎么吃', '早餐要有主食、蛋白质和水果', '早餐是一天中最重要的一餐，宜有谷物、鸡蛋或牛奶，再加一份水果。', TIMESTAMP '2015-03-01 08:00:00'),
  ('IN02', 'IC01', '多喝水的好处', '按时饮水，少喝饮料', '幼儿每天需要饮水约一升，饮料含糖多，应少喝。', TIMESTAMP '2015-03-02 08:00:00'),
  ('IN03', 'IC02', '春季预防感冒', '勤洗手，多通风', '春季气温变化大，外出回家先洗手，室内每天通风两次。', TIMESTAMP '2015-03-03 08:00:00'),
  ('IN11', 'IC11', '苹果', '红红的苹果', '苹果是圆圆的水果，有红色、绿色和黄色。', TIMESTAMP '2015-03-04 08:00:00');

-- points: crowd yz = principal tasks, js = teachers'; type 0 = a once-a-day task; action = the activity to open
CREATE TABLE IntergralTask (id VARCHAR(40) PRIMARY KEY, name VARCHAR(50) NOT NULL, crowd VARCHAR(10) NOT NULL, action VARCHAR(200),
  totalintergral VARCHAR(10) NOT NULL, img VARCHAR(200), type VARCHAR(4) NOT NULL, orderno INT);
INSERT INTO IntergralTask VALUES
  ('T01', '每日登录', 'yz', '', '5', 'intergral/login.png', '0', 1),
  ('T02', '园长交流', 'yz', 'com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity', '10', 'intergral/circle.png', '1', 2),
  ('T03', '逛校园联盟', 'yz', 'com.valritia.productions.gardenworld.maap.ui.activity.CommunityCateActivity', '5', 'intergral/community.png', '1', 3),
  ('T04', '意见反馈', 'yz', 'com.valritia.productions.gardenworld.maap.ui.activity.FeedbackActivity', '10', 'intergral/feedback.png', '1', 4),
  ('T11', '老师签到', 'js', '', '5', 'intergral/sign.png', '0', 1);

-- account_id = pub_user.account_id
CREATE TABLE IntergralAccount (account_id VARCHAR(40) PRIMARY KEY, leavel VARCHAR(10) NOT NULL, total_intergral INT NOT NULL);
INSERT INTO IntergralAccount VALUES ('A001', '3', 268), ('A002', '1', 35);

CREATE TABLE IntergralTaskState (account_id VARCHAR(40) NOT NULL, task_id VARCHAR(40) NOT NULL, state_date DATE NOT NULL,
  curintergral INT NOT NULL, state VARCHAR(4) NOT NULL, PRIMARY KEY (account_id, task_id, state_date));
INSERT INTO IntergralTaskState VALUES ('A001', 'T01', CURRENT_DATE, 5, '1'), ('A001', 'T02', CURRENT_DATE, 4, '0'),
  ('A001', 'T03', CURRENT_DATE, 5, '0'), ('A001', 'T02', DATEADD('DAY', -1, CURRENT_DATE), 10, '0');
