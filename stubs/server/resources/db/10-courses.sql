-- Stands in for the backend's course, homework and class data: the courses (Course), each class's
-- day plan (CourseWeekPlan: one row per lesson, pm '0' morning / '1' afternoon, orderno the period), the
-- homework sent to classes (Homework, WS 408), and the grade and class names a class is made of
-- (doc_grade, doc_class). CourseWeekPlan carries the course's name and image and the teacher's name, kept
-- by a trigger from Course and Employee (LessonActivity reads them with the plan); a new GradeClass row
-- without gc_name gets grade_name + class_name (AddClassManagerActivity sends only the ids). Triggers:
-- stubserver.CourseArea. Teachers of a class: the ClassEmp view (03-phonebook.sql).

-- img: the app shows drawable course_<img>
CREATE TABLE Course (course_id VARCHAR(40) PRIMARY KEY, course_name VARCHAR(50) NOT NULL, course_note VARCHAR(200) DEFAULT '' NOT NULL,
  img VARCHAR(20) DEFAULT '' NOT NULL);
INSERT INTO Course VALUES ('K01', '语言', '儿歌与故事', 'yy'), ('K02', '科学', '认识四季', 'kx'), ('K03', '健康', '早操与卫生习惯', 'jk'),
  ('K04', '艺术', '绘画与手工', 'ys'), ('K05', '户外', '户外游戏', 'hw'), ('K06', '外语', '英语儿歌', 'wy');

-- week: year + week of year; week_dayname: 0 = Sunday
CREATE TABLE CourseWeekPlan (id VARCHAR(40) PRIMARY KEY, gc_id VARCHAR(40) NOT NULL, day VARCHAR(10) NOT NULL, pm VARCHAR(1) NOT NULL,
  orderno INT NOT NULL, course_id VARCHAR(40) NOT NULL, course_note VARCHAR(200) DEFAULT '' NOT NULL, emp_id VARCHAR(40) NOT NULL,
  week VARCHAR(10), week_dayname INT, course_name VARCHAR(50), img VARCHAR(20), emp_name VARCHAR(50));
CREATE TRIGGER course_week_plan_names BEFORE INSERT, UPDATE ON CourseWeekPlan FOR EACH ROW CALL 'stubserver.CourseArea$PlanNames';
-- today's plan of 小一班
INSERT INTO CourseWeekPlan (id, gc_id, day, pm, orderno, course_id, course_note, emp_id) VALUES
  ('P01', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '0', 1, 'K01', '儿歌《小星星》', 'E002'),
  ('P02', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '0', 2, 'K02', '认识秋天', 'E003'),
  ('P03', 'GC01', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '1', 1, 'K05', '拍皮球', 'E002');

-- WS 408: one row per class; emp_* = who sent it
CREATE TABLE Homework (id INT AUTO_INCREMENT PRIMARY KEY, gc_id VARCHAR(40) NOT NULL, msgtype VARCHAR(10), msgsubject VARCHAR(200) NOT NULL,
  msgcontent VARCHAR(4000) NOT NULL, msgimgs VARCHAR(400) DEFAULT '', emp_id VARCHAR(40), emp_name VARCHAR(50),
  sendtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT INTO Homework (gc_id, msgtype, msgsubject, msgcontent, msgimgs, emp_id, emp_name, sendtime) VALUES
  ('GC01', 'zy', '认识颜色', '和孩子一起找一找家里红色的东西。', '', 'E002', '李老师', '2015-09-01 16:00:00');

CREATE TABLE doc_grade (grade_id VARCHAR(40) PRIMARY KEY, grade_name VARCHAR(20) NOT NULL);
INSERT INTO doc_grade VALUES ('G1', '小班'), ('G2', '中班'), ('G3', '大班');
CREATE TABLE doc_class (class_id VARCHAR(40) PRIMARY KEY, class_name VARCHAR(20) NOT NULL);
INSERT INTO doc_class VALUES ('C1', '一班'), ('C2', '二班'), ('C3', '三班');

ALTER TABLE GradeClass ALTER COLUMN gc_name SET DEFAULT '';
CREATE TRIGGER grade_class_name BEFORE INSERT ON GradeClass FOR EACH ROW CALL 'stubserver.CourseArea$GcName';
