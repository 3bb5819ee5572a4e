-- Stands in for the backend's data behind the class, teacher and setting fragments: the
-- carousel ad images of each app (MIANAD), and the teacher's own leave: teacher_leave (04-attendance.sql)
-- gets the leave type and the approval state, and the day the request is made as its bill date. The
-- classes of an employee (WS 407) come from class_emp (03-phonebook.sql); the level (QUERY_USERLEAVEL)
-- from IntergralAccount (08-stories.sql).

-- img: relative to the static host (static/ad/); orderno: the order of the slides
CREATE TABLE promotion_image (id INT AUTO_INCREMENT PRIMARY KEY, appid VARCHAR(20) NOT NULL, img VARCHAR(200) NOT NULL, orderno INT);
INSERT INTO promotion_image (appid, img, orderno) VALUES ('maap', 'ad/ad02.png', 2), ('maap', 'ad/ad01.png', 1),
  ('maap', 'ad/ad03.png', 3), ('mapp', 'ad/ad03.png', 1);

-- state: '0' awaiting approval, '1' approved, '2' refused
ALTER TABLE teacher_leave ALTER COLUMN billdate SET DEFAULT CURRENT_DATE;
ALTER TABLE teacher_leave ADD COLUMN leave_type VARCHAR(20) DEFAULT '事假' NOT NULL;
ALTER TABLE teacher_leave ADD COLUMN state VARCHAR(4) DEFAULT '0' NOT NULL;
UPDATE teacher_leave SET leave_type = '病假', state = '1' WHERE cause = '病假';
UPDATE teacher_leave SET state = '1' WHERE emp_id = 'E002';
