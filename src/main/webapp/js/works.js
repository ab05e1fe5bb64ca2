var works = window.works || {};
